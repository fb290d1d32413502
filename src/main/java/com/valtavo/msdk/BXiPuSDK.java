/*
 * Base implementation of the SDK interface that a game calls for start-up, login, payment, role
 * reporting and activity lifecycle events. init stores the activity and callback and starts an
 * upgrade check. nextInit is called only from upgradeHandler on UPGRADE_NORMAL, and it loads the
 * config, queues device activation and starts two background threads. Activation and role events
 * become RequestModel entries on a static synchronized list, which the request thread sends with
 * timed retries. The heartbeat thread posts role status while a flag and a login role are set;
 * onResume and loginRole set the flag through heartbeatHandler, and onPause clears it.
 * Anti-addiction results go back to the main thread through antiAddictionHandler, and onDestroy
 * interrupts both threads.
 */
package com.valtavo.msdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.config.HandlerConfig;
import com.valtavo.msdk.custom.view.HintRadioButton;
import com.valtavo.msdk.custom.view.MenuBallImageView;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.RequestModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UpgradeModel;
import com.valtavo.msdk.ui.BrowserActivity;
import com.valtavo.msdk.ui.LoginActivity;
import com.valtavo.msdk.ui.WelcomeActivity;
import com.valtavo.msdk.util.AsyncImageLoader;
import com.valtavo.msdk.util.DialogUtil;
import com.valtavo.msdk.util.NetworkUtil;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

abstract class BXiPuSDK implements IXiPuSDK {

	/**
	 * Static, so every instance shares one reference; runRequestThread overwrites it, and
	 * onDestroy interrupts it and sets it to null.
	 */
	private static Thread mRunRequestThread;// 轮询队列线程
	private static Thread mSendHeartbeatThread;// 心跳发送心跳线程
	/**
	 * Tags stored on each RequestModel. sendRequest reads the response body only for entries
	 * tagged THREAD_NAME_ACTIVATE; it only logs the other tags.
	 */
	private String THREAD_NAME_ACTIVATE = "activate";
	private String THREAD_NAME_CREATEROLE = "createrole";
	private String THREAD_NAME_LOGINROLE = "loginrole";
	private String THREAD_NAME_UPGRADEROLE = "upgraderole";

	/**
	 * Shared by producer and consumer. activate, createRole, loginRole and upgradeRole append on
	 * the caller's thread, and the request thread always works on index 0. Synchronization covers
	 * single calls only, not the get-then-remove pairs.
	 */
	private static List<RequestModel> mRequestEntityList = Collections.synchronizedList(new ArrayList<RequestModel>());// 请求轮询队列

	private Activity mActivity;
	private XiPuSDKCallback mCallback;
	/**
	 * Written by setLoginRoleEntity, but getLoginRoleEntity reads ParamUtil instead, so this field
	 * is never what callers see.
	 */
	private RoleModel mLoginRoleEntity;// 登录成功的角色信息
	private boolean mIsActivate;

	/**
	 * Reads the ParamUtil copy, so the heartbeat thread sees a role stored by loginRole on another
	 * thread.
	 */
	public RoleModel getLoginRoleEntity() {
		return ParamUtil.getLoginRoleEntity();
	}

	public void setLoginRoleEntity(RoleModel mLoginRoleEntity) {
		this.mLoginRoleEntity = mLoginRoleEntity;
		ParamUtil.setLoginRoleEntity(mLoginRoleEntity);
	}

	/**
	 * This is the heartbeat-enabled flag that heartbeatHandler toggles. It is separate from the
	 * persisted device activation kept in SPUtil.
	 */
	public boolean isIsActivate() {
		return ParamUtil.isActivate();
	}

	public void setIsActivate(boolean mIsActivate) {
		this.mIsActivate = mIsActivate;
		ParamUtil.setIsActivate(mIsActivate);
	}

	@Override
	public synchronized void init(Activity activity, XiPuSDKCallback callback) {
		Log.e("XiPuSDK_TAG", "init()");

		// This check sits before the already-initialized guard, so the toast appears on every
		// call, repeated ones too.
		if ("https://api.sdkservice.example/v1/".contains("test")) {
			Toast.makeText(activity, "测试环境", Toast.LENGTH_LONG).show();
		}

		// A second init is ignored until onDestroy sets both fields back to null.
		if (mActivity != null || mCallback != null) {
			Log.e("XiPuSDK_TAG", "is already init");
			return;
		}

		this.mActivity = activity;
		this.mCallback = callback;

		// Needs mActivity, so it must come after the assignment above. It also reads the screen
		// type that welcome stores, if welcome ran earlier.
		setRequestedOrientation();

		XiPuUtil.init(mActivity);

		ParamUtil.loadUserList(mActivity);

		// Initialisation continues only when upgradeHandler receives UPGRADE_NORMAL. After
		// UPGRADE_SUCCESS (upgrade dialog) nextInit is not called from here.
		upgrade();
	}
	
	/**
	 * NetworkUtil reports the outcome as a message to upgradeHandler, so the rest of init
	 * continues asynchronously on this handler's thread.
	 */
	private void upgrade() {
		NetworkUtil.upgrade(mActivity, upgradeHandler);
	}
	
	private String mUpgradeTitle;
	private String mUpgradeDescription;
	private String mUpgradeDownloadUrl;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * object. The dialogs shown here need that thread to be the UI thread.
	 */
	private Handler upgradeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HandlerConfig.UPGRADE_SUCCESS) {
				DialogUtil.createUpgradeDialog(mActivity, (UpgradeModel) msg.obj).show();
			} else if (msg.what == HandlerConfig.UPGRADE_FAILURE) {
				// The check-upgrade dialog receives this same handler.
				DialogUtil.createCheckUpgradeDialog(mActivity, upgradeHandler).show();
			} else if (msg.what == HandlerConfig.UPGRADE_NORMAL) {
				nextInit();
			}
		}
	};

	
	/**
	 * The activation request is queued before the request thread starts, so on first launch it is
	 * the head entry. The heartbeat thread then reads ParamUtil.getConfigModel() on every round.
	 */
	private void nextInit() {
		Log.e("XiPuSDK_TAG", "nextInit()");
		
		ParamUtil.obtainConfig(mActivity, null);

		activate(mActivity);

		runRequestThread(mActivity);

		sendHeartbeat();

	}

	@Override
	public synchronized void welcome(Activity activity, int screen_type) {
		Log.e("XiPuSDK_TAG", "welcome()");

		ParamUtil.setScreenType(screen_type);

		SOLogUtil.d("XiPuSDK_TAG", "welcome() " + screen_type, false);
		Intent intent = new Intent(activity, WelcomeActivity.class);
		activity.startActivity(intent);
	}
	
	public static final int WX_PAY = 90094001;

	@Override
	public synchronized void login(Activity activity) {
		Log.e("XiPuSDK_TAG", "login()");
		
		if (ParamUtil.getUserModel() != null) {
			ParamUtil.setUserModel(null);
			hideBallMenu();// 隐藏悬浮球
		}

		Intent i = new Intent(activity, LoginActivity.class);
		activity.startActivity(i);
	}

	@Override
	public synchronized void pay(Activity activity, RoleModel roleModel, int amount, String cpCallBack) {
		Log.e("XiPuSDK_TAG", "pay()");
		// 发送微信支付的用户信息
		if (ParamUtil.isUseJrtt()) {
			sendJrttPayInfo(activity);
		}
		
		if (ParamUtil.getUserModel() == null || roleModel == null || amount <= 0) {
			if (ParamUtil.isDebug) {
				SOToastUtil.toastShowLong(activity, "pay() parameter is not complete");
			}
			return;
		}
		if (verifyRole(roleModel)) {
			if (ParamUtil.isDebug) {
				Log.e("XiPuSDK_TAG", "role data:" + roleModel.toString());
			}
			SOToastUtil.toastShowLong(activity, "pay() RoleEntity parameter is not complete");
			return;
		}
		Intent i = new Intent(activity, BrowserActivity.class);
		i.putExtra("role_model", roleModel);
		i.putExtra("amount", amount + "");
		i.putExtra("cp_callback", cpCallBack);
		// Needs the config loaded by nextInit; before that, getConfigModel() may have nothing to
		// give.
		i.putExtra("url", ParamUtil.getConfigModel().getPay_url());
		activity.startActivity(i);
	}

	@Override
	public synchronized void thirdInit() {

	}

	@Override
	public synchronized XiPuSDKCallback getCallback() {
		return mCallback;
	}

	/**
	 * Each call creates and starts a new thread and replaces the static reference. nextInit is the
	 * only caller shown.
	 */
	synchronized void runRequestThread(final Activity activity) {
		Log.e("XiPuSDK_TAG", "runRequestThread()");

		mRunRequestThread = new Thread(new Runnable() {
			// One connection field reused by every sendRequest call on this thread.
			HttpsURLConnection mConn;// POST连接

			@Override
			public void run() {
				while (true) {
					// Both helpers block, polling once per second, until the network is up and the
					// queue is non-empty. An interrupt during their sleep sets the flag again so
					// the check below ends run.
					judgeNetwork(activity);
					judgeHasList();
					if (Thread.currentThread().isInterrupted()) {// onDestroy
						return;
					}

					// Retry delays are measured from the timestamp given when the request was
					// queued. getCount() selects the attempt: count 0 is sent at once, count 1
					// waits 15 s, count 2 waits 30 s, count 3 waits 60 s, count 4 waits 5 min,
					// count 5 waits 30 min and count 6 waits 120 min. For example, a request
					// queued at t=0 whose first two sends fail is sent a third time at t>=30 s.
					// Once the send at count 6 has failed too, the request is dropped.
					RequestModel re = mRequestEntityList.get(0);
					// A count whose delay has not yet passed matches no branch, so the request
					// stays at the head and the loop checks it again.
					long time = System.currentTimeMillis();
					if (re.getCount() == 0) {// 首次发送
						SOLogUtil.i("XiPuSDK_TAG", "0", ParamUtil.isDebug);
						sendRequest(activity, re);
					} else if (Math.abs(re.getTimes() - time) >= 15 * 1000 && re.getCount() == 1) {// 发送失败后尝试第1次
						SOLogUtil.i("XiPuSDK_TAG", "1", ParamUtil.isDebug);
						sendRequest(activity, re);
					} else if (Math.abs(re.getTimes() - time) >= 30 * 1000 && re.getCount() == 2) {// 发送失败后尝试第2次
						SOLogUtil.i("XiPuSDK_TAG", "2", ParamUtil.isDebug);
						sendRequest(activity, re);
					} else if (Math.abs(re.getTimes() - time) >= 60 * 1000 && re.getCount() == 3) {// 发送失败后尝试第3次
						SOLogUtil.i("XiPuSDK_TAG", "3", ParamUtil.isDebug);
						sendRequest(activity, re);
					} else if (Math.abs(re.getTimes() - time) >= 5 * 60 * 1000 && re.getCount() == 4) {// 发送失败后尝试第4次
						SOLogUtil.i("XiPuSDK_TAG", "4", ParamUtil.isDebug);
						sendRequest(activity, re);
					} else if (Math.abs(re.getTimes() - time) >= 30 * 60 * 1000 && re.getCount() == 5) {// 发送失败后尝试第5次
						SOLogUtil.i("XiPuSDK_TAG", "5", ParamUtil.isDebug);
						sendRequest(activity, re);
					} else if (Math.abs(re.getTimes() - time) >= 120 * 60 * 1000 && re.getCount() == 6) {// 发送失败后尝试第6次
						SOLogUtil.i("XiPuSDK_TAG", "6", ParamUtil.isDebug);
						sendRequest(activity, re);
					} else if (re.getCount() > 6) {// 重试6次仍失败,放弃
						mRequestEntityList.remove(0);
					}
				}
			}

			// 判断集合中是否有上报的数据
			private void judgeHasList() {
				while (mRequestEntityList.isEmpty()) {
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}

			// 轮询网络是否可用
			private void judgeNetwork(Activity activity) {
				while (!SONetworkUtil.isNetworkAvailable(activity)) {
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}

			// After a 200 the entry leaves the queue. After another status it moves to the tail,
			// so other entries get a turn. After an exception it stays at the head. For example, a
			// 500 at count 0 leaves count 1 at the tail, and the entry is resent once 15 s have
			// passed since it was queued.
			private void sendRequest(Activity activity, RequestModel re) {
				// SORequestParams turns the URL and parameter map into the target address and the
				// POST body string.
				SORequestParams params = new SORequestParams(re.getUrl(), re.getParams());
				try {
					URL mUrl = new URL(params.getUrl());
					mConn = (HttpsURLConnection) mUrl.openConnection();// Open a HTTP connection to the URL
					mConn.setRequestMethod("POST");
					mConn.setDoOutput(true);
					mConn.setUseCaches(false);// Don't use a cached copy.
					mConn.setConnectTimeout(8000);
					mConn.setReadTimeout(8000);

					// A body is written only when the params produce one; otherwise the POST is
					// sent empty.
					if (params.getParamsStr() != null) {
						OutputStream os = mConn.getOutputStream();
						os.write(params.getParamsStr().getBytes());
						os.flush();
						os.close();
					}

					if (HttpURLConnection.HTTP_OK == mConn.getResponseCode()) {
						Log.e("XiPuSDK_TAG", re.getTag() + "send success");

						if (THREAD_NAME_ACTIVATE.equals(re.getTag())) {
							// Only activation responses are parsed. The whole body is read as
							// UTF-8 and joined without line breaks before mapping.
							InputStream stream = mConn.getInputStream();
							BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
							StringBuffer buf = new StringBuffer();
							String line;
							while ((line = br.readLine()) != null) {
								buf.append(line);
							}

							stream.close();

							String[] reslut = SOJsonMapper.fromJson(buf.toString());
							// Element 2 of the mapped result is the result code. A match marks the
							// device as activated in SPUtil, and activate() then returns early on
							// later launches.
							if ("0".endsWith(reslut[2])) {
								SPUtil.setActivate(activity);
							}

							// Element 1 holds the data JSON. If "channel" is missing, getString
							// throws, the catch below runs, and the removal after it is skipped,
							// so the entry stays at the head.
							JSONObject object = new JSONObject(reslut[1]);
							ParamUtil.setChannel(activity, object.getString("channel"));
						}
						// remove(0) relies on re still being the head. Only this thread removes
						// entries, and producers only append.
						mRequestEntityList.remove(0);
					} else {// 上报失败,加入等待在发送的队列中
						mRequestEntityList.remove(0);
						mRequestEntityList.add(re);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {// 发送完成,更新发送次数
					re.setCount(re.getCount() + 1);
					mConn.disconnect();
				}
			}

		});

		mRunRequestThread.start();
	}

	@Override
	public synchronized void activate(Activity activity) {
		Log.e("XiPuSDK_TAG", "activate()");

		if (SPUtil.isActivate(activity)) {
			return;
		}

		if (!SONetworkUtil.isNetworkAvailable(activity)) {
			SOToastUtil.toastShow(activity, SOCommonUtil.S(activity, "xp_tip_network"));
			return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
		paramsMap.put("app_id", ParamUtil.getAppID());

		// The queue time set here is the base for every retry delay, and the count starts at 0 so
		// the first send happens at once.
		RequestModel re = new RequestModel("https://api.sdkservice.example/v1/device/activate", paramsMap, THREAD_NAME_ACTIVATE, System.currentTimeMillis(), 0);
		mRequestEntityList.add(re);
	}

	@Override
	public synchronized void createRole(Activity activity, RoleModel roleEntity) {
		Log.e("XiPuSDK_TAG", "createRole()");
		if (ParamUtil.getUserModel() == null) {
			SOToastUtil.toastShow(activity, SOCommonUtil.S(activity, "xp_tip_user_not_login"));
			return;
		}
		if (verifyRole(roleEntity)) {
			if (ParamUtil.isDebug) {
				Log.e("XiPuSDK_TAG", "role data:" + roleEntity.toString());
			}
			SOToastUtil.toastShowLong(activity, "createRole() RoleEntity parameter is not complete");
			return;
		}

		if (verificationOrSet(activity, "createRole", roleEntity)) {
			return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccesstoken());
		paramsMap.put("server_id", roleEntity.getServerid());
		paramsMap.put("server_name", roleEntity.getServername());
		paramsMap.put("role_id", roleEntity.getRoleid());
		paramsMap.put("role_name", roleEntity.getRolename());
		paramsMap.put("role_level", roleEntity.getRolelevel());
		paramsMap.put("vip_level", roleEntity.getViplevel());
		paramsMap.put("remainder", roleEntity.getRemainder());

		RequestModel re = new RequestModel("https://api.sdkservice.example/v1/user/create_role", paramsMap, THREAD_NAME_CREATEROLE, System.currentTimeMillis(), 0);
		mRequestEntityList.add(re);
	}

	/**
	 * Builds a key such as "createRole:s1:r9:10" and stores it through SPUtil on first sight,
	 * returning false. A later call with the same key returns true and the caller skips the
	 * report, so upgradeRole sends again only when the level changes.
	 */
	private Boolean verificationOrSet(Activity activity, String methodName, RoleModel roleEntity) {
		String str = methodName + ":" + roleEntity.getServerid() + ":" + roleEntity.getRoleid() + ":" + roleEntity.getRolelevel();
		if (!SPUtil.isRoleExist(activity, str)) {
			SPUtil.setRoleExist(activity, str);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the role is incomplete, that is when any of server id, server name, role
	 * id, role name or role level is empty. VIP level and remainder are not checked.
	 */
	private boolean verifyRole(RoleModel roleEntity) {
		return TextUtils.isEmpty(roleEntity.getServerid()) || TextUtils.isEmpty(roleEntity.getServername()) || TextUtils.isEmpty(roleEntity.getRoleid()) || TextUtils.isEmpty(roleEntity.getRolename()) || TextUtils.isEmpty(roleEntity.getRolelevel());
	}

	@Override
	public synchronized void loginRole(Activity activity, RoleModel roleEntity) {
		Log.e("XiPuSDK_TAG", "loginRole()");
		if (ParamUtil.getUserModel() == null) {
			SOToastUtil.toastShow(activity, SOCommonUtil.S(activity, "xp_tip_user_not_login"));
			return;
		}

		if (verifyRole(roleEntity)) {
			if (ParamUtil.isDebug) {
				Log.e("XiPuSDK_TAG", "role data:" + roleEntity.toString());
			}
			SOToastUtil.toastShowLong(activity, "loginRole() RoleEntity parameter is not complete");
			return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccesstoken());
		paramsMap.put("server_id", roleEntity.getServerid());
		paramsMap.put("server_name", roleEntity.getServername());
		paramsMap.put("role_id", roleEntity.getRoleid());
		paramsMap.put("role_name", roleEntity.getRolename());
		paramsMap.put("role_level", roleEntity.getRolelevel());
		paramsMap.put("vip_level", roleEntity.getViplevel());
		paramsMap.put("remainder", roleEntity.getRemainder());

		RequestModel re = new RequestModel("https://api.sdkservice.example/v1/user/role_login", paramsMap, THREAD_NAME_LOGINROLE, System.currentTimeMillis(), 0);
		mRequestEntityList.add(re);

		// Storing the role and sending HEARTBEAT_SEND_START enables the heartbeat loop, which needs
		// both the active flag and a logged-in role.
		setLoginRoleEntity(roleEntity);
		heartbeatHandler.sendEmptyMessage(HandlerConfig.HEARTBEAT_SEND_START);

	}

	/**
	 * Each round builds a fresh request and posts it directly rather than through the queue, so a
	 * failed heartbeat is not retried. The next round simply sends a new one.
	 */
	private synchronized void sendHeartbeat() {
		mSendHeartbeatThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					// Read on every round, so a config loaded after the thread starts is picked
					// up.
					ConfigModel confg = ParamUtil.getConfigModel();

					if (isIsActivate() && getLoginRoleEntity() != null) {// 角色已经登录
						Log.e("XiPuSDK_TAG", "sendHeartbeat() sending");

						HashMap<String, String> paramsMap = ParamUtil.getCommonParams(mActivity);
						paramsMap.put("app_id", ParamUtil.getAppID());
						paramsMap.put("accesstoken", ParamUtil.getAccesstoken());
						paramsMap.put("server_id", getLoginRoleEntity().getServerid());
						paramsMap.put("server_name", getLoginRoleEntity().getServername());
						paramsMap.put("role_id", getLoginRoleEntity().getRoleid());
						paramsMap.put("role_name", getLoginRoleEntity().getRolename());

						// The URL comes from the config, unlike the fixed addresses used by the
						// queued requests.
						RequestModel re = new RequestModel(confg.getHeartbeat_url(), paramsMap, THREAD_NAME_LOGINROLE, System.currentTimeMillis(), 0);

						SORequestParams params = new SORequestParams(re.getUrl(), re.getParams());
						HttpsURLConnection mConn = null;
						try {
							URL mUrl = new URL(params.getUrl());
							mConn = (HttpsURLConnection) mUrl.openConnection();// Open a HTTP connection to the URL
							mConn.setRequestMethod("POST");
							mConn.setDoOutput(true);
							mConn.setUseCaches(false);// Don't use a cached copy.
							mConn.setConnectTimeout(8000);
							mConn.setReadTimeout(8000);

							if (params.getParamsStr() != null) {
								OutputStream os = mConn.getOutputStream();
								os.write(params.getParamsStr().getBytes());
								os.flush();
								os.close();
							}

							if (HttpURLConnection.HTTP_OK == mConn.getResponseCode()) {
								InputStream stream = mConn.getInputStream();
								BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
								StringBuffer buf = new StringBuffer();
								String line;
								while ((line = br.readLine()) != null) {
									buf.append(line);
								}

								stream.close();

								String[] reslut = SOJsonMapper.fromJson(buf.toString());
								// A heartbeat result code that matches also marks the device
								// activated in SPUtil, the same way the activation response does.
								if ("0".endsWith(reslut[2])) {
									SPUtil.setActivate(mActivity);
								}

								String jsonText = reslut[1];

								XPJSONObject jsonObject = new XPJSONObject(jsonText);
								String alertText = jsonObject.getStringDef("alert_text");
								// getInt throws when "is_quit" is missing. The catch then skips
								// the anti-addiction update for that round.
								int isQuit = jsonObject.getInt("is_quit");
								String hour = jsonObject.getStringDef("hour");
								AntiAddictionModel antiAddictionModle = new AntiAddictionModel(alertText, isQuit, hour);
								ParamUtil.setAntiAddictionModle(antiAddictionModle);
								// The parsed result goes through ParamUtil and is handed to the
								// main thread with ANTIADDICTION_SHOW, because dialogs cannot be
								// shown from this thread.
								antiAddictionHandler.sendEmptyMessage(HandlerConfig.ANTIADDICTION_SHOW);
							}


						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (mConn != null) {
								mConn.disconnect();
							}
						}

					} else {
						Log.e("XiPuSDK_TAG", "sendHeartbeat() not send");
					}
					
					try {
						// With a config and a login role, the wait is the configured status
						// interval in seconds; for example, an interval of 30 waits 30000 ms.
						// Otherwise it is fixed at 60 s.
						if (confg != null && getLoginRoleEntity() != null) {
							Thread.sleep(confg.getStatusInterval() * 1000);
						} else {
							Thread.sleep(60 * 1000);
						}
						
					} catch (InterruptedException e) {// onDestroy
						return;
					} catch (Exception e) {
						e.printStackTrace();
						try {
							// Any other failure of the normal sleep leads to a 10-minute pause
							// before the next round.
							Thread.sleep(10 * 60 * 1000);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});

		mSendHeartbeatThread.start();
	}

	private Handler antiAddictionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// ANTIADDICTION_EXIT comes from the anti-addiction dialog and ends the game through the
			// callback.
			if (msg.what == HandlerConfig.ANTIADDICTION_EXIT) {
				mCallback.exit();
			} else if (msg.what == HandlerConfig.ANTIADDICTION_SHOW) {
				// Reads the model that the heartbeat thread stored just before sending
				// ANTIADDICTION_SHOW.
				AntiAddictionModel antiAddictionModle = ParamUtil.getAntiAddictionModle();
				// The dialog appears only when there is alert text, but antiAddiction(hour) is
				// called on every SHOW, that is after every heartbeat that got a 200 and parsed.
				if (!TextUtils.isEmpty(antiAddictionModle.getAlert_text())) {
					DialogUtil.createAntiAddictionDialog(mActivity, antiAddictionModle.getAlert_text(), antiAddictionModle.getIs_quit(), antiAddictionHandler).show();
				}

				mCallback.antiAddiction(antiAddictionModle.getHour());
			}
		}

	};

	@Override
	public synchronized void upgradeRole(Activity activity, RoleModel roleEntity) {
		Log.e("XiPuSDK_TAG", "upgradeRole()");

		if (ParamUtil.getUserModel() == null) {
			SOToastUtil.toastShow(activity, SOCommonUtil.S(activity, "xp_tip_user_not_login"));
			return;
		}
		if (verifyRole(roleEntity)) {
			if (ParamUtil.isDebug) {
				Log.e("XiPuSDK_TAG", "role data:" + roleEntity.toString());
			}
			SOToastUtil.toastShowLong(activity, "upgradeRole() RoleEntity parameter is not complete");
			return;
		}
		if (verificationOrSet(activity, "upgradeRole", roleEntity)) {
			return;
		}

		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(activity);
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccesstoken());
		paramsMap.put("server_id", roleEntity.getServerid());
		paramsMap.put("server_name", roleEntity.getServername());
		paramsMap.put("role_id", roleEntity.getRoleid());
		paramsMap.put("role_name", roleEntity.getRolename());
		paramsMap.put("role_level", roleEntity.getRolelevel());
		paramsMap.put("vip_level", roleEntity.getViplevel());
		paramsMap.put("remainder", roleEntity.getRemainder());

		RequestModel re = new RequestModel("https://api.sdkservice.example/v1/user/role_upgrade", paramsMap, THREAD_NAME_UPGRADEROLE, System.currentTimeMillis(), 0);
		mRequestEntityList.add(re);
	}

	public void identity(Activity activity) {
		// Requires the config loaded during nextInit.
		ConfigModel confg = ParamUtil.getConfigModel();
		XiPuUtil.openUrl(activity, confg.getIdentity_url());
	}

	/**
	 * The popup is dismissed first. Then the wrapper layout that holds the ball is removed from
	 * the content view. If the ball is not attached, the method returns early and mBallIV keeps
	 * its value.
	 */
	public void hideBallMenu() {
		if (mBallIV == null) {
			return;
		}

		if (mBallIV.popupWindow != null) {
			mBallIV.popupWindow.dismiss();
		}

		RelativeLayout parentView = (RelativeLayout) mBallIV.getParent();
		if (parentView == null) {
			return;
		}
		ViewGroup root = (ViewGroup) parentView.getParent();
		if (root == null) {
			return;
		}
		root.removeView(parentView);
		mBallIV = null;
	}

	/**
	 * Static, so one ball is shared by all instances. It holds a view built from the activity
	 * given to showBallMenu.
	 */
	private static MenuBallImageView mBallIV;


	/**
	 * Values for showBallMenu's location argument, passed to MenuBallImageView as they are.
	 */
	public final static int LEFT_TOP = 100;
	public final static int LEFT_CENTER = 101;
	public final static int LEFT_BOTTOM = 102;
	public final static int RIGHT_TOP = 103;
	public final static int RIGHT_CENTER = 104;
	public final static int RIGHT_BOTTOM = 105;

	@SuppressLint({ "InflateParams", "UseSparseArrays", "NewApi" })
	public synchronized void showBallMenu(final Activity activity, final int location) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (ParamUtil.getUserModel() == null) {
					return;
				}

				if (mBallIV != null) {
					hideBallMenu();
				}

				ViewGroup mBallIVRoot = (ViewGroup) activity.findViewById(android.R.id.content);

				RelativeLayout mBallIVRl = new RelativeLayout(activity);

				// A 56 dp bar along the bottom with the move hint. It starts hidden and the ball's
				// move listener shows and hides it.
				final RelativeLayout tipLayout = new RelativeLayout(activity);
				RelativeLayout.LayoutParams tipRootLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SODensityUtil.dip2px(activity, 56));
				tipRootLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tipLayout.setBackground(activity.getResources().getDrawable(SOCommonUtil.getRes4Dra(activity, "xp_shadow_tip_ball")));
				tipLayout.setLayoutParams(tipRootLayoutLayoutParams);

				TextView tipTextView = new TextView(activity);
				RelativeLayout.LayoutParams tipTextlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				tipTextlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				tipTextView.setText(SOCommonUtil.S(activity, "xp_tip_move_ball"));
				tipTextView.setTextColor(Color.WHITE);
				tipTextView.setTextSize(12);
				tipTextView.setLayoutParams(tipTextlayoutParams);
				tipLayout.addView(tipTextView);

				mBallIV = new MenuBallImageView(activity, location, new MenuBallImageView.OnBallMoveListener() {

					@Override
					public void showTips() {
						tipLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void hideTips() {
						tipLayout.setVisibility(View.GONE);
					}
				});

				tipLayout.setVisibility(View.GONE);

				mBallIV.setClickable(true);

				List<BallMenuModel> menuEntitys = ParamUtil.getMenuModelList();
				// Must come after mBallIV is created, because setupMenuItem updates the badge
				// count on the ball.
				RadioGroup menuLayout = setupMenuItem(activity, menuEntitys);

				// 求出真正应该显示的个数showIndex
				int width = SODensityUtil.dip2px(activity, 30 + 39 + obtainShowIndex(menuEntitys) * 38);

				// The menu width is 30 + 39 dp plus 38 dp for each visible item; with 3 visible
				// items that is 183 dp, converted to pixels.
				mBallIV.setMenuLayout(menuLayout, width);

				mBallIVRl.addView(tipLayout);
				mBallIVRl.addView(mBallIV);

				mBallIVRoot.addView(mBallIVRl);
			}
		});
	}

	/**
	 * Counts entries whose is_show is 1. Every other value counts as hidden.
	 */
	private int obtainShowIndex(List<BallMenuModel> menuEntitys) {
		int showIndex = 0;
		for (int i = 0; i < menuEntitys.size(); i++) {
			int is_show = menuEntitys.get(i).getIs_show();
			boolean isShow = is_show == 1;
			showIndex += isShow ? 1 : 0;
		}
		return showIndex;
	}

	/**
	 * Binds a button that already exists in an inflated layout, found by resource name, to the
	 * entry's click handler and visibility.
	 */
	private void setupMenuItem(Activity activity, LinearLayout menuLayout, BallMenuModel entity, String viewName) {
		HintRadioButton button = (HintRadioButton) menuLayout.findViewById(SOCommonUtil.getRes4Id(activity, viewName));
		button.setOnClickListener(MenuItemOnClickListen(activity, entity, button));
		button.setVisibility(entity.getIs_show() == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Number of visible items whose badge has not yet been clicked. It is reset each time a menu
	 * is built.
	 */
	private int badgeCount = 0;
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "DefaultLocale", "NewApi" })
	private RadioGroup setupMenuItem(Activity activity, List<BallMenuModel> menuEntitys) {
		RadioGroup radioGroup = new RadioGroup(activity);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		RadioGroup.LayoutParams layoutParams2 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, SODensityUtil.dip2px(activity, 40));
		layoutParams2.gravity = Gravity.CENTER_VERTICAL;
		radioGroup.setLayoutParams(layoutParams2);

		badgeCount = 0;
		for (int i = 0; i < menuEntitys.size(); i++) {
			BallMenuModel ballMenuModel = menuEntitys.get(i);
			if (ballMenuModel.getIs_show() != 1) {
				continue;
			}

			final HintRadioButton rdbtn = (HintRadioButton) LayoutInflater.from(activity).inflate(SOCommonUtil.getRes4Lay(activity, "xp_bubble_item"), null);
			if (ballMenuModel.getBadge() == 1) {
				rdbtn.isShowBadge(true);
				badgeCount ++;
				mBallIV.isShowBadge(badgeCount);
			}
			Drawable drawable = activity.getResources().getDrawable(SOCommonUtil.getRes4Dra(activity, "xp_icon_bubble_" + i % 5));
			// Bounds are set in raw pixels, 60 by 60, not in dp.
			drawable.setBounds(0, 0, 60, 60);
			rdbtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			if (!TextUtils.isEmpty(ballMenuModel.getIcon())) {
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				asyncImageLoader.loadDrawable(ballMenuModel.getIcon(), new AsyncImageLoader.ImageCallback() {

					@SuppressLint("NewApi")
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							imageDrawable.setBounds(0, 0, 60, 60);
							rdbtn.setCompoundDrawables(null, imageDrawable, null, null);
						}
					}
				});
			}

			rdbtn.setText(ballMenuModel.getMenu_name());
			rdbtn.setOnClickListener(MenuItemOnClickListen(activity, ballMenuModel, rdbtn));
			rdbtn.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT));
			radioGroup.addView(rdbtn);
		}

		return radioGroup;
	}

	/**
	 * showsBadge belongs to each listener, so each badged item lowers the count only once. With
	 * two badged items, clicking one of them twice leaves the ball showing 1.
	 */
	private View.OnClickListener MenuItemOnClickListen(final Activity activity, final BallMenuModel model, final HintRadioButton button) {
		return new View.OnClickListener() {
			private boolean showsBadge = model.getBadge() == 1;

			@Override
			public void onClick(View v) {
				button.isShowBadge(false);
				if (showsBadge) {
					showsBadge = false;
					badgeCount--;
					mBallIV.isShowBadge(badgeCount);
				}
				// Every click opens the item's base URL, whether or not it had a badge.
				XiPuUtil.openUrl(activity, model.getBase_url());
			}
		};
	}

	public void showUserCenter(Activity activity) {
		// Opens the fixed user-center start page in the SDK's browser activity.
		Intent i = new Intent(activity, BrowserActivity.class);
		i.putExtra("url", "https://api.sdkservice.example/v1/usercenter/start_page");
		activity.startActivity(i);
	}

	public String getWxAppId() {
		return ParamUtil.getWxAppID();
	}

	/**
	 * Closes only the popup menu and leaves the ball on screen. onPause calls it.
	 */
	public void whenDismiss() {
		if (mBallIV != null) {
			if (mBallIV.popupWindow != null) {
				mBallIV.popupWindow.dismiss();
			}
		}
	}

	/**
	 * The flag it sets is the one the heartbeat thread checks. START comes from onResume and
	 * loginRole, STOP from onPause, so heartbeats pause while the activity is in the background.
	 */
	private Handler heartbeatHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == HandlerConfig.HEARTBEAT_SEND_START) {
				setIsActivate(true);
			} else if (msg.what == HandlerConfig.HEARTBEAT_SEND_STOP) {
				setIsActivate(false);
			}
		}
	};

	/**
	 * Uses mActivity, so init must have set it. Sensor portrait is passed through unchanged, and
	 * any other stored type, the default included, becomes sensor landscape.
	 */
	public void setRequestedOrientation() {
		Log.e("XiPuSDK_TAG", "setRequestedOrientation() in");
		int screen_type = ParamUtil.getScreenType();
		// Sensor portrait is passed through unchanged. Every other value gives sensor landscape.
		if (screen_type == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) { 
			mActivity.setRequestedOrientation(screen_type);
			Log.e("XiPuSDK_TAG", "setRequestedOrientation() SCREEN_ORIENTATION_SENSOR_PORTRAIT");
		} else {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			Log.e("XiPuSDK_TAG", "setRequestedOrientation() SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
		}
	}
	
	@Override
	public void onCreate(Activity activity, Intent intent) {
		Log.e("XiPuSDK_TAG", "onCreate()");
		XiPuUtil.hideBottomUIMenu(activity);

		if (ParamUtil.isUseJrtt()) {
			TeaAgent.init(TeaConfigBuilder.create(activity).setAppName(ParamUtil.getJrttAppname())
					.setChannel(ParamUtil.getJrttChannel())
					.setAid(ParamUtil.getJrttAid())
					.createTeaConfig());

		}
	}

	@Override
	public void onStart() {
		Log.e("XiPuSDK_TAG", "onStart()");
	}

	@Override
	public void onRestart(Activity activity) {
		Log.e("XiPuSDK_TAG", "onRestart()");
	}

	@Override
	public void onResume(Activity activity) {
		// Re-enables heartbeats when the activity returns to the foreground.
		Log.e("XiPuSDK_TAG", "onResume()");

		heartbeatHandler.sendEmptyMessage(HandlerConfig.HEARTBEAT_SEND_START);

		if (ParamUtil.isUseJrtt()) {
			TeaAgent.onResume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		// The popup is closed and heartbeats are switched off, but the heartbeat thread keeps
		// running and logs "not send".
		Log.e("XiPuSDK_TAG", "onPause()");
		whenDismiss();

		heartbeatHandler.sendEmptyMessage(HandlerConfig.HEARTBEAT_SEND_STOP);

		if (ParamUtil.isUseJrtt()) {
			TeaAgent.onPause(activity);
		}
	}

	@Override
	public void onStop(Activity activity) {
		Log.e("XiPuSDK_TAG", "onStop()");
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.e("XiPuSDK_TAG", "onDestroy()");

		try {
			mActivity = null;
			mCallback = null;
			mRunRequestThread.interrupt();
			mSendHeartbeatThread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The thread references are cleared even when init never started them.
			mRunRequestThread = null;
			mSendHeartbeatThread = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.e("XiPuSDK_TAG", "onNewIntent()");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("XiPuSDK_TAG", "onActivityResult()");
	}

	/**
	 * Uses the activity stored by init. A confirmed exit reaches the game through exitHandler and
	 * the callback.
	 */
	public void exitShow() {
		DialogUtil.createExitDialog(mActivity, exitHandler).show();
	}

	private Handler exitHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only EXIT_SUCCESS is handled; any other message from the exit dialog is ignored.
			if (msg.what == HandlerConfig.EXIT_SUCCESS) {
				mCallback.exit();
			}
		};
	};
	
	// 今日头条发送充值信息
	public void sendJrttPayInfo(Context context) {
		// Sends the purchase event at most once per openid. The first pay by an account sends it
		// and clears the stored flag, and later pays by that account skip it.
		if (ParamUtil.getUserModel() == null) {
			return;
		}
		String openID = ParamUtil.getUserModel().getOpenid();
		if (isSendJrttPayInfo(context, openID)) {
			EventUtils.setPurchase("type", "钻石", "1", 1, "weixin", "人民币", true, 1);
			setSendJrttPayInfo(context, openID);
		}
	}

	/**
	 * Preferences file and key prefix; the stored key is the prefix followed by the openid.
	 */
	private static final String SP_PAYINFO = "payinfo_openid";
	private static final String SP_JRTT = "sp_jrtt";

	/**
	 * Defaults to true, so an openid with no stored entry counts as not yet sent. A missing
	 * context or an empty openid returns false, so no event is sent.
	 */
	public static boolean isSendJrttPayInfo(Context context, String openid) {
		if (!SOCommonUtil.hasContext(context) || TextUtils.isEmpty(openid)) {
			return false;
		}

		SharedPreferences sp = context.getSharedPreferences(SP_JRTT, Context.MODE_PRIVATE);
		return sp.getBoolean(SP_PAYINFO + openid, true);
	}

	/**
	 * Stores false under the openid's key. The same guards as isSendJrttPayInfo make this a no-op
	 * for an empty openid.
	 */
	public static void setSendJrttPayInfo(Context context, String openid) {
		if (!SOCommonUtil.hasContext(context) || TextUtils.isEmpty(openid)) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_JRTT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SP_PAYINFO + openid, false);
		// commit writes synchronously, so the flag is stored before the next pay checks it.
		editor.commit();
	}
}
