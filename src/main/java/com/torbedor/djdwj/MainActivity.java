/*
 * Hosts the Egret native game runtime and connects it to the XiPu SDK. onCreate prepares FileUtils
 * with the files directory and assets, initializes the SDK with a callback that forwards login and
 * account-change results to JavaScript, then builds the runtime in restartEgretNative. That method
 * tears down any earlier runtime and downloader, reads the game URL and preload path from
 * FileUtils, creates the payment and social wrappers and registers the JS-callable interfaces
 * before initializing. Activity lifecycle events are forwarded to both the runtime and the SDK.
 */
package com.torbedor.djdwj;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
    private EgretNativeAndroid nativeAndroid;
    private SocialXiPuSdk social;
    private IAPXiPuSDK iap;
    private DownHelper downLoader;
    private String fileDirectory;
    private String gameUrl = "";
    private AssetManager assetManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileDirectory = getFilesDir().getAbsolutePath() + "/";
        assetManager = getAssets();
        // FileUtils must be initialized before restartEgretNative runs, because that method reads
        // the game URL and preload path from it.
        FileUtils.init(fileDirectory, assetManager);
        XiPuSDK.getInstance().welcome(this, XiPuSDK.SENSOR_PORTRAIT);
        XiPuSDK.getInstance().init(this, new XiPuSDKCallback() {
            //登陆成功回调
            @Override
            public void loginSuccess(HashMap<String, Object> resMaps) {
                // Each value is cast straight from the SDK result map; is_newuser is unboxed, so
                // it must be present as a Boolean or the cast throws.
                String sign = (String) resMaps.get("sign");
                String mOpenid = (String) resMaps.get("openid");
                String timestamp = (String) resMaps.get("timestamp");
                boolean is_newuser = (boolean) resMaps.get("is_newuser");
                String identity_status = (String) resMaps.get("identity_status");
                JSONObject json = new JSONObject();
                try {
                    json.put("sign", sign);
                    json.put("openid", mOpenid);
                    json.put("timestamp", timestamp);
                    json.put("is_newuser", is_newuser);
                    json.put("identity_status", identity_status);
                } catch (Exception e) {
                }
                // The login result reaches JS as a JSON string through "loginCallBack"; the
                // floating menu shown next is hidden again in changeAccount.
                nativeAndroid.callExternalInterface("loginCallBack", json.toString());

                //悬浮球
                XiPuSDK.getInstance().showBallMenu(MainActivity.this, XiPuSDK.RIGHT_CENTER);
            }


            @Override
            public void identityStatus(int identity_status) {
            }

            //防沉迷
            @Override
            public void antiAddiction(String hour) {

            }

            // 切换账号成功
            @Override
            public void changeAccount() {
                // Hides the floating menu shown after login and tells JS through
                // "accountChangeEvent" with a message saying logout succeeded.
                XiPuSDK.getInstance().hideBallMenu();
                JSONObject json = new JSONObject();
                try {
                    json.put("msg", "注销成功");
                } catch (Exception e) {
                }
                nativeAndroid.callExternalInterface("accountChangeEvent", json.toString());
            }

            // 退出游戏
            @Override
            public void exit() {
                // Stops the runtime first, then ends the whole process.
                nativeAndroid.exitGame();
                System.exit(0);
            }

            //支付回调
            @Override
            public void payFinished() {
            }
        });

        // Runs after init so the SDK receives the intent that launched the activity.
        XiPuSDK.getInstance().onCreate(this, getIntent());

        restartEgretNative();

    }

    /**
     * Can be called repeatedly: each field is released and set to null, and the null checks in
     * onResume, onPause and onRestart then skip the runtime.
     */
    private void destroyEgretNative() {
        if (downLoader != null) {
            downLoader.dispose();
            downLoader = null;
        }
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
            nativeAndroid = null;
        }
    }

    /**
     * Also reached from JS through the "restartEgretNative" message, so a game can rebuild itself;
     * the FileUtils calls run before getGameUrl so the URL reflects what they prepared.
     */
    private void restartEgretNative() {
        destroyEgretNative();
        FileUtils.copyTmpToPreloadUrl(null);
        FileUtils.initLocalVersion();
        gameUrl = FileUtils.getGameUrl();
        nativeAndroid = new EgretNativeAndroid(this);
        // On either early return nativeAndroid stays set but the content view is not replaced and
        // the game never starts.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 1;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.preloadPath = FileUtils.getPreloadPath();

        // The downloader and both SDK wrappers are rebuilt for each runtime because they hold a
        // reference to it.
        downLoader = new DownHelper(nativeAndroid, this);
        social = new SocialXiPuSdk(this, nativeAndroid);
        iap = new IAPXiPuSDK(this, nativeAndroid);
        // Handlers are registered before initialize so they exist as soon as the game starts
        // sending messages.
        registerNativeInterfaces();
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        setContentView(nativeAndroid.getRootFrameLayout());
    }

    private void registerNativeInterfaces() {
        // Expects JSON with a "type" field; only "restartEgretNative" triggers an action, other
        // types are ignored, and a message without "type" or with invalid JSON is only logged.
        nativeAndroid.setExternalInterface("callAppDelegateNative", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.d(TAG, "Native get message: " + message);
                try {
                    JSONObject obj = new JSONObject(message);
                    if (obj.getString("type").equals("restartEgretNative")) {
                        restartEgretNative();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Updates the static target of GmErrorReporter for later error reports; for example
        // {"ip":"host","port":9000} sets IP to "host" and PORT to 9000.
        nativeAndroid.setExternalInterface("setReportServerIP", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject obj = new JSONObject(message);
                    String ip = obj.getString("ip");
                    int port = obj.getInt("port");
                    GmErrorReporter.IP = ip;
                    GmErrorReporter.PORT = port;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("getUserIdentifier", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                // The reply goes back through "callJS" as a "name|argument" string, the same
                // format onRestart uses; the incoming message is not read.
                String objStr = DeviceUtils.getUniqueId(MainActivity.this);
                String callStr = "setUserIdentifier|" + objStr;
                nativeAndroid.callExternalInterface("callJS", callStr);

            }

        });
        //捕获JS抛出的错误
        nativeAndroid.setExternalInterface("myJSError", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                Log.e(TAG, "Native get onJSError message--------->\n " + message);

                // Failures while sending the error report are caught so a reporting problem cannot
                // break the JS callback.
                try {
                    //发送错误到服务器
                    GmErrorReporter.GetInstance().SendError(message);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                } finally {
                    Log.v(TAG, "@@@@@@@@");
                }
            }
        });

        // The purchase itself runs later on the UI thread inside IAPXiPuSDK; invalid JSON is only
        // logged and no payment starts.
        nativeAndroid.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    Log.d("Egret Launcher", message);
                    iap.payForProduct(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("logout", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    // The payload must parse as JSON or the logout is dropped; its content is not
                    // passed to social.
                    JSONObject json = new JSONObject(message);
                    Log.d("Egret Launcher", message);
                    social.logout();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("login", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    // As with logout, the payload must be valid JSON but its content is not passed
                    // on.
                    JSONObject json = new JSONObject(message);
                    Log.d("Egret Launcher", message);
                    social.login();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        nativeAndroid.setExternalInterface("submitRoleData", new INativePlayer.INativeInterface() {
            public void callback(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    Log.d("Egret Launcher", message);
                    // JS gets this acknowledgement before the role data is handed to social, and
                    // whatever setRoleData then does.
                    nativeAndroid.callExternalInterface("setRoleDataCallBack", "message from native");
                    social.setRoleData(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK receive the results of screens it opened.
        XiPuSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    //回退
    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; the SDK's exit prompt
        // decides, and its exit callback ends the process.
        XiPuSDK.getInstance().exitShow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XiPuSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XiPuSDK.getInstance().onRestart(this);
        // No runtime exists before restartEgretNative or after destroyEgretNative, so there is
        // nobody to notify.
        if (nativeAndroid == null) {
            return;
        }
        Log.d(TAG, "onRestartonRestartonRestartonRestartonRestartonRestart");
        // Tells the game that the activity came back from the stopped state.
        nativeAndroid.callExternalInterface("callJS", "ActivityChange|onRestart");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the runtime's pause and resume in step with the activity.
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
        XiPuSDK.getInstance().onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XiPuSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
        XiPuSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XiPuSDK.getInstance().onStop(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runtime is torn down before the SDK, and the process is then ended so no native
        // state outlives the activity.
        destroyEgretNative();
        XiPuSDK.getInstance().onDestroy(this);
        assetManager = null;
        System.exit(0);
    }

}
