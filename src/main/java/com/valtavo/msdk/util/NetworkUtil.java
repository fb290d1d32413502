/*
 * Sends the SDK's two startup requests, both with ParamUtil's common parameters plus app_id: a
 * POST for app configuration and a GET for an upgrade check. SOJsonMapper.fromJson unpacks each
 * answer into a string array, and index 1 of that array is read as a JSON object through
 * XPJSONObject. The configuration ends up in ParamUtil as a ConfigModel, which
 * DialogUtil.createExitDialog reads later. The upgrade outcome goes to the caller's Handler as an
 * UPGRADE_* code. Both methods return at once and report back only through the callbacks.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOHttpConnection2;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.config.HandlerConfig;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.model.UpgradeModel;

import java.util.HashMap;

/**
 * 网络请求工具类
 * 
 */
public class NetworkUtil {
    /**
     * 请求获取配置信息，结束后通知handler
     * 
     * @param activity
     * @param handler
     */
    public static void obtainConfig(Activity activity, final Handler handler) {

        HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
        paramsMap.put("app_id", ParamUtil.getAppID());
        // Sent with SOHttpConnection2.post, while upgrade below uses SOHttpConnection.get.
        SORequestParams params = new SORequestParams("https://api.sdk.example/v1/app/config", paramsMap);
        SOHttpConnection2.post(activity, params, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String[] datas = SOJsonMapper.fromJson(result);
                    SOLogUtil.i("XiPuSDK_TAG", datas.toString(), ParamUtil.isDebug);
                    // A non-empty array is taken to hold the payload object at index 1; an empty
                    // one leaves the stored config unchanged.
                    if (datas.length != 0) {
                        XPJSONObject jsonObject = new XPJSONObject(datas[1]);
                        ConfigModel model = new ConfigModel();
                        model.setPassword_url(jsonObject.getStringDef("password_url"));
                        model.setAgreement_url(jsonObject.getStringDef("agreement_url"));
                        model.setPay_url(jsonObject.getStringDef("pay_url"));
                        model.setUse_randname(jsonObject.getStringDef("use_randname"));
                        model.setRandname_prefix(jsonObject.getStringDef("randname_prefix"));
                        model.setBroadcast(jsonObject.getStringDef("broadcast"));
                        // Unlike the other fields, the suggest and help URLs go through
                        // getCompareStringDef together with their show_* flag key and "1".
                        model.setSuggest_url(jsonObject.getCompareStringDef("show_suggest",
                                "suggest_url", "1"));
                        model.setHelp_url(jsonObject.getCompareStringDef("show_help",
                                "help_url", "1"));
                        model.setIdentity_url(jsonObject.getStringDef("identity_url"));
                        model.setHeartbeat_url(jsonObject.getStringDef("heartbeat_url"));
                        // getInt is the only non-string read. Any exception here or elsewhere in
                        // this block skips setConfigModel, so the earlier model, if any, is kept.
                        model.setStatusInterval(jsonObject.getInt("status_interval"));
                        // quit_config holds a nested JSON object as a string, so jsonObject is
                        // replaced by a parse of it before image and url are read.
                        String quit_config = jsonObject.getStringDef("quit_config");
                        if (!TextUtils.isEmpty(quit_config)) {
                            jsonObject = new XPJSONObject(quit_config);
                            QuitModel quitModel = new QuitModel(jsonObject.getStringDef("image"),
                                    jsonObject.getStringDef("url"));
                            model.setQuitModel(quitModel);
                        } else {
                            // The explicit null makes DialogUtil.createExitDialog fall back to the
                            // exit dialog without an image; for example, a config without
                            // quit_config gives the plain exit dialog.
                            model.setQuitModel(null);
                        }
                        // Stored last, so ParamUtil never receives a model whose fields were only
                        // partly read.
                        ParamUtil.setConfigModel(model);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, not reported to the handler.
                    SOLogUtil.i("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                // HTTP errors, like the server-code errors below, are only logged, and the stored
                // config stays as it was.
                SOLogUtil.i("XiPuSDK_TAG", ex.toString(), ParamUtil.isDebug);
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException cex) {
                SOLogUtil.i("XiPuSDK_TAG", cex.toString(), ParamUtil.isDebug);
            }

            // The handler receives CHECKCONFIGDATA_FINISH whatever the outcome, so the caller can
            // continue even when config failed; a null handler is allowed.
            @Override
            public void onFinished() {
                if (handler != null) {
                    handler.sendEmptyMessage(HandlerConfig.CHECKCONFIGDATA_FINISH);
                }
            }
        });
    }

    /**
     * 检查升级，结果通过handler通知
     * 
     * @param activity
     * @param handler
     */
    public static void upgrade(final Activity activity, final Handler handler) {
        // 检查是否有网络
        if (!SONetworkUtil.isNetworkAvailable(activity)) {
            // The toast only warns; the request below is sent either way.
            SOToastUtil.toastShowLong(activity, SOCommonUtil.S(activity, "xp_tip_network"));
        }
        // Same parameters as obtainConfig, but here the handler is used in every callback without
        // a null check, so callers must pass one.
        HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
        paramsMap.put("app_id", ParamUtil.getAppID());
        
        SORequestParams params = new SORequestParams("https://api.sdk.example/v1/app/upgrade", paramsMap);
        SOHttpConnection.get(activity, params, new SOCallBack.SOCommonCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // 处理结果
                    String[] datas = SOJsonMapper.fromJson(result);
                    SOLogUtil.i("XiPuSDK_TAG", datas.toString(), ParamUtil.isDebug);
                    if (datas.length != 0) {
                        XPJSONObject jsonObject = new XPJSONObject(datas[1]);
                        String title = jsonObject.getStringDef("title");
                        String description = jsonObject.getStringDef("description");
                        String downloadUrl = jsonObject.getStringDef("downloadUrl");
                        // All three fields come from the payload object; only downloadUrl decides
                        // which code is sent below.
                        UpgradeModel model = new UpgradeModel(title, description, downloadUrl);
                        // A non-empty download URL means an update exists: UPGRADE_SUCCESS carries
                        // the model in msg.obj; otherwise UPGRADE_NORMAL.
                        if (!TextUtils.isEmpty(model.getDownloadUrl())) {
                            // The message's what value identifies this case, and the receiver gets
                            // the UpgradeModel back from msg.obj.
                            Message msg = new Message();
                            msg.obj = model;
                            msg.what = HandlerConfig.UPGRADE_SUCCESS;
                            // sendMessage queues the message for the handler's thread, so this
                            // callback returns before the receiver runs.
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(HandlerConfig.UPGRADE_NORMAL);
                        }
                    } else {
                        handler.sendEmptyMessage(HandlerConfig.UPGRADE_FAILURE);
                    }
                } catch (Exception e) {
                    // Parse failures report UPGRADE_FAILURE, the same code as HTTP and server-code
                    // errors.
                    SOLogUtil.e("XiPuSDK_TAG", e.toString(), ParamUtil.isDebug);
                    handler.sendEmptyMessage(HandlerConfig.UPGRADE_FAILURE);
                }
            }

            @Override
            public void onHttpError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(HandlerConfig.UPGRADE_FAILURE);
            }

            @Override
            public void onCodeError(SOCallBack.CodeErrorException cex) {
                handler.sendEmptyMessage(HandlerConfig.UPGRADE_FAILURE);
            }

            // All results are sent from the other callbacks; an empty answer reports UPGRADE_FAILURE.
            @Override
            public void onFinished() {
            }
        });
   }
}
