package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unionpay.UPPayAssistEx;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.XiPuDialog;
import com.valtavo.msdk.model.PayResult;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.util.KeyBoardListener;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 浏览器activity，可记载网页、新版微信、支付宝和银联支付
 * 
 */
@SuppressLint("NewApi")
public class BrowserActivity extends XiPuBaseActivity {

	private static final String TAG = BrowserActivity.class.getName();

	/**
	 * Starts as the launch URL and becomes the signed URL. After a main-frame load error it holds
	 * the failing page's URL, so refresh_window reloads that page instead of the bundled error
	 * page.
	 */
	private String mUrl;
	private String mCpCallback;
	private String mAmount;
	// 角色信息
	private RoleModel mRoleModel;

	private int mXpWvId_browser;
	private WebView mXpWv_browser;

	/**
	 * Pending file-chooser callback, set by openFileChooser and answered and cleared in
	 * onActivityResult.
	 */
	private ValueCallback<Uri> uploadFile;
	/**
	 * mZfbHandler starts an Alipay payment off the main thread, and mAliHandler receives its
	 * result. mWxHandler and mYlHandler start the WeChat and UnionPay flows.
	 */
	private Handler mZfbHandler;
	private Handler mAliHandler;
	private Handler mWxHandler;
	private Handler mYlHandler;

	@Override
	public void initExecute() {
		alipay();
		wxpay();
		unpay();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The role model may be absent; initView only adds role fields when it is non-null.
		mRoleModel = b.getParcelable("role_model");
		mAmount = b.getString("amount");
		mCpCallback = b.getString("cp_callback");
		mUrl = b.getString("url");
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_browser"));

		mXpWvId_browser = SOCommonUtil
				.getRes4Id(BrowserActivity.this, "xp_wv_browser");
		mXpWv_browser = (WebView) findViewById(mXpWvId_browser);

		// Seconds since the epoch, truncated to int. The same value goes into both the parameter
		// map and the signed string, so the two always match.
		int timestamp = (int) (System.currentTimeMillis() / 1000);
		HashMap<String, String> paramsMap = ParamUtil
				.getCommonParams(BrowserActivity.this);
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("accesstoken", ParamUtil.getAccesstoken());
		// A missing amount becomes the text "null" here and in the signed string.
		paramsMap.put("amount", mAmount + "");
		paramsMap.put("callback", mCpCallback);

		// Role fields are sent but are not part of the signature.
		if (mRoleModel != null) {
			paramsMap.put("server_id", mRoleModel.getServerid());
			paramsMap.put("server_name", mRoleModel.getServername());
			paramsMap.put("role_id", mRoleModel.getRoleid());
			paramsMap.put("role_name", mRoleModel.getRolename());
			paramsMap.put("role_level", mRoleModel.getRolelevel());
			paramsMap.put("vip_level", mRoleModel.getViplevel());
			paramsMap.put("remainder", mRoleModel.getRemainder());
		}

		paramsMap.put("timestamp", timestamp + "");

		// Only four parameters are signed, in alphabetical key order, followed by the secret. For
		// example, token T, amount 6, app id A, timestamp 100 and secret S sign the MD5 of
		// accesstoken=T&amount=6&app_id=A&timestamp=100|||appsecret=S.
		String secret = ParamUtil.getAppsecret();
		// 字典排序
		String signParams = "accesstoken=" + ParamUtil.getAccesstoken() + "&amount="
				+ mAmount + "&app_id=" + ParamUtil.getAppID() + "&timestamp="
				+ timestamp + "|||" + "appsecret=" + secret;
		String sign = SOStringUtil.Md5(signParams);
		paramsMap.put("sign", sign);

		if (!TextUtils.isEmpty(mUrl)) {
			SORequestParams params = new SORequestParams(mUrl, paramsMap);
			mUrl = mUrl + (mUrl.contains("?") ? "&" : "?")
					+ params.getParamsStr();
		} else {
			// With no URL, the bundled error page is loaded and no parameters are attached.
			mUrl = "file:///android_asset/xp_error.html";
		}

		mXpWv_browser.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mXpWv_browser.getSettings().setJavaScriptEnabled(true);
		mXpWv_browser.getSettings().setDomStorageEnabled(true);
		mXpWv_browser.getSettings().setBuiltInZoomControls(false);
		String ua = mXpWv_browser.getSettings().getUserAgentString();
		mXpWv_browser.getSettings().setUserAgentString(
				ua + "; KuaiGames-" + "v1");
		mXpWv_browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mXpWv_browser.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mXpWv_browser.requestFocus();
		mXpWv_browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// File-URL cross access is switched off only on Jelly Bean and later, where these setters
		// apply.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mXpWv_browser.getSettings().setAllowUniversalAccessFromFileURLs(
					false);
			mXpWv_browser.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		mXpWv_browser.setWebViewClient(new WebViewClient() {

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				String path = uri.getPath();
				String host = uri.getHost();
				String query = uri.getQuery();

				// Web links ending in .apk are handed to an external VIEW intent and are not
				// loaded in the page. Other web links go to the default handling.
				if (scheme.equals("http") || scheme.equals("https")) {
					if (path.endsWith(".apk")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						BrowserActivity.this.startActivity(intent);
						return true;
					} else {
						return super.shouldOverrideUrlLoading(view, url);
					}

				} else if (scheme.equals("kwsdk")) {
					// Each kwsdk host picks one native action. The method then always returns
					// true, so the WebView never tries to load a kwsdk URL itself, and an unknown
					// host does nothing.
					if (host.equals("close_window")) {
						finish();
					} else if (host.equals("switch_account")) {
						// Switching accounts clears activation, the logged-in role and the user
						// model before the page closes.
						getCallback().changeAccount();
						ParamUtil.setIsActivate(false);
						ParamUtil.setLoginRoleEntity(null);
						ParamUtil.setUserModel(null);

						finish();
					} else if (host.equals("refresh_window")) {
						view.loadUrl(mUrl);
					} else if (host.equals("close_window_pay_success")) {
						getCallback().payFinished();
						finish();
					} else if (host.equals("close_window_pay_failed")) {
						getCallback().payFinished();
						finish();
					} else if (host.equals("close_window_pay_confirm")) {
						getCallback().payFinished();
						finish();
					} else if (host.equals("close_window_pay_cancel")) {
						getCallback().payFinished();
						finish();
					} else if (host.equals("jump_url")) {
						// Opens the url query parameter in an external app and ignores a missing
						// or empty value.
						String locationUrl = uri.getQueryParameter("url");

						if (!TextUtils.isEmpty(locationUrl)) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(locationUrl));
							startActivity(intent);
						}
					} else if (host.equals("alipay")) {// 支付宝支付
						// The whole query is Base64-decoded into the Alipay order string and
						// handed to mZfbHandler.
						Message msg = mZfbHandler.obtainMessage();
						msg.obj = new String(
								Base64.decode(query, Base64.DEFAULT));
						mZfbHandler.sendMessage(msg);
					} else if (host.equals("wxpay")) {// 微信支付
						// Stops with a toast when the installed WeChat reports an API level below
						// the one needed for payment.
						IWXAPI msgApi = WXAPIFactory.createWXAPI(
								BrowserActivity.this, ParamUtil.getWxAppID());
						msgApi.registerApp(ParamUtil.getWxAppID());
						
						boolean isPaySupported = msgApi.getWXAppSupportAPI()
								>= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
						if (!isPaySupported) {
							SOToastUtil.toastShow(
									BrowserActivity.this,
									SOCommonUtil.S(BrowserActivity.this,
											"xp_ask_wechat_install"));
							return true;
						}

						Message msg = mWxHandler.obtainMessage();
						msg.obj = new String(
								Base64.decode(query, Base64.DEFAULT));
						mWxHandler.sendMessage(msg);
					} else if (host.equals("unpay_plugin")) {// 下载控件支付
						// The query is used as the raw UnionPay tn, without decoding. The message
						// is sent now only if no install dialog appeared; otherwise the dialog
						// holds it.
						Message msg = mYlHandler.obtainMessage();
						msg.obj = query;
						if (checkInstallPlugin(1, msg)) // 是否安装了支付插件
							mYlHandler.sendMessage(msg);
					} else if (host.equals("unpay")) {// 正常支付
						// With mode 2, checkInstallPlugin never shows a dialog, so the tn is
						// always sent.
						checkInstallPlugin(2, null);
						Message msg = mYlHandler.obtainMessage();
						msg.obj = query;
						mYlHandler.sendMessage(msg);
					} else if (host.equals("identity_unverified")) {
						getCallback().identityStatus(0);
						finish();
					} else if (host.equals("identity_kids")) {
						getCallback().identityStatus(1);
						finish();
					} else if (host.equals("identity_adult")) {
						getCallback().identityStatus(2);
						finish();
					}

					return true;
				} else {
					// Any other scheme is parsed as an intent URI. Clearing the component and
					// selector and adding BROWSABLE limits the target to activities that accept
					// browsable links. After launching, the page is finished. If no app handles
					// the link, alipay and weixin links show an install toast. Either way it
					// returns true.
					try {
						Intent intent = Intent.parseUri(url,
								Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						intent.setComponent(null);
						intent.setSelector(null);
						startActivityIfNeeded(intent, -1);
						finish();
					} catch (ActivityNotFoundException notFoundException) {
						notFoundException.printStackTrace();

						if (url.startsWith("alipay")) {
							SOToastUtil.toastShow(BrowserActivity.this,
									SOCommonUtil.S(BrowserActivity.this,
											"xp_ask_alipay_install"));
						} else if (url.startsWith("weixin")) {
							SOToastUtil.toastShow(BrowserActivity.this,
									SOCommonUtil.S(BrowserActivity.this,
											"xp_ask_wechat_install"));
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}

					return true;
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Saves the URL that failed before the error page replaces it, for use by
				// refresh_window.
				mUrl = view.getUrl();
				view.loadUrl("file:///android_asset/xp_error.html");
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				// Sub-resource failures are ignored. Only a main-frame failure swaps in the error
				// page, through the four-argument overload.
				if (!request.isForMainFrame()) {
					return;
				}
				int errorCode = error.getErrorCode();
				String description = error.getDescription().toString();
				String failingUrl = request.getUrl().toString();
				onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A progress indicator is shown at each page start and cancelled at each page
				// finish.
				XiPuUtil.showProgress(BrowserActivity.this, true, 0);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				XiPuUtil.cancelProgress();
			}
			// 证书错误时取消加载
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError sslerror) {
				// Any certificate error cancels the load.
				handler.cancel();
			}
		});
		mXpWv_browser.setWebChromeClient(new WebChromeClient() {
			// 网页 input 标签选择文件
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType, String captureType) {
				// Keeps the page's callback until the chooser result arrives. Request code 0
				// routes that result to the upload branch of onActivityResult.
				BrowserActivity.this.uploadFile = uploadFile;
				Intent i = new Intent("android.intent.action.GET_CONTENT");
				i.addCategory("android.intent.category.OPENABLE");
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "test"), 0);
			}
		});

		// getPath excludes the appended query, so a signed URL whose path ends in apk is still
		// detected, opened externally, and the activity finishes.
		Uri uri1 = Uri.parse(mUrl);
		if (uri1.getPath().endsWith("apk")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(uri1);
			BrowserActivity.this.startActivity(intent);
			finish();
		} else {
			mXpWv_browser.loadUrl(mUrl);
		}

		// Attaches the keyboard listener to the WebView; both height callbacks do nothing.
		KeyBoardListener.getInstance(BrowserActivity.this, mXpWv_browser, new KeyBoardListener.OnChangeHeightListener() {

					@Override
					public void onShow(int usableHeightNow) {

					}

					@Override
					public void onHidden() {

					}
				}).init();
	}

	@Override
	public void initListener() {

	}

	@Override
	public void onClick(View v) {
	
	}	

	/**
	 * 支付宝支付
	 */
	@SuppressLint("HandlerLeak")
	private void alipay() {
		// Runs on the thread that called alipay and receives only what == 1 messages posted by the
		// payment thread.
		mAliHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					// Status 6001 notifies the caller but leaves the page open. The other outcomes
					// notify and finish.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					SOLogUtil.d(TAG, "alipay, resultStatus = " + resultStatus,
							true);

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						getCallback().payFinished();
						finish();
					} else {
						// 判断resultStatus 为非"9000"则代表可能支付失败
						// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							getCallback().payFinished();
							finish();
						} else if (TextUtils.equals(resultStatus, "6001")) {
							// 支付取消
							getCallback().payFinished();
						} else {
							// 其他值判断为支付失败
							getCallback().payFinished();
							finish();
						}
					}
					break;
				}
				}
			};
		};

		// Takes the decoded order string from shouldOverrideUrlLoading and runs PayTask.pay on a
		// new thread, because it blocks until the payment ends. The result comes back to
		// mAliHandler.
		mZfbHandler = new Handler() {
			public void handleMessage(Message msg) {
				final String payInfo = (String) msg.obj;
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(BrowserActivity.this);
						String result = alipay.pay(payInfo, true);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mAliHandler.sendMessage(msg);
					}
				};

				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		};
	}

	/**
	 * 微信支付
	 */
	@SuppressLint("HandlerLeak")
	private void wxpay() {
		// Treats a server reply without a retcode key as WeChat pay parameters. A reply with
		// retcode shows a toast and logs retmsg.
		mWxHandler = new Handler() {
			public void handleMessage(Message msg) {
				String content = (String) msg.obj;
				SOLogUtil.d(TAG, "get server pay params:" + content, true);

				try {
					final JSONObject json = new JSONObject(content);
					if (!json.has("retcode")) {
						String packageName = getPackageName();
						String wxActivityName = packageName
								+ ".wxapi.WXPayEntryActivity";
						// Loads the host app's own wxapi.WXPayEntryActivity by name. If that class
						// is missing, the exception is caught and only logged.
						Intent i = new Intent(
								BrowserActivity.this,
								BrowserActivity.this.getClassLoader()
										.loadClass(wxActivityName));
						i.putExtra("content", content);
						// The outcome is handled in onActivityResult, whose WeChat branch is
						// chosen by a resultCode equal to WX_PAY.
						startActivityForResult(i, XiPuConfigInfo.WX_PAY);
					} else {
						SOToastUtil.toastShow(BrowserActivity.this, "返回错误");
						SOLogUtil.d(TAG, "返回错误" + json.getString("retmsg"),
								true);
					}
				} catch (Exception e) {
					SOLogUtil.d(TAG, "异常：" + e.getMessage(), true);
				}
			};
		};
	}

	/**
	 * 银联支付
	 */
	@SuppressLint("HandlerLeak")
	private void unpay() {
		// Starts UnionPay with the tn carried in the message.
		mYlHandler = new Handler() {
			public void handleMessage(Message msg) {
				String tn = (String) msg.obj;
				// 参数3：银联受理流水号tn，参数4："00" 为生产模式
				UPPayAssistEx.startPay(BrowserActivity.this, null, null, tn,
						"00");
			};
		};
	}

	/**
	 * checkInstallPlugin 检查支付控件
	 * 
	 * @param useplugin
	 *            使用支付插控件全功能支付 1, 正常全功能支付 2
	 * @param pay
	 *            跳过安装时发出的支付消息
	 * @return 未弹出安装提示时为 true，可直接支付
	 */
	protected boolean checkInstallPlugin(int useplugin, final Message pay) {
		// Only mode 1 checks for the wallet. When it is missing, a dialog appears and false is
		// returned, so the caller does not send the message. The dialog's buttons then decide.
		if (useplugin == 1 && !UPPayAssistEx.checkWalletInstalled(this))
		 {
			XiPuDialog.Builder bulider = new XiPuDialog.Builder(this)
					.setMessage(
							SOCommonUtil.S(this, "xp_ask_unpay_install"))
					.setConfirm(SOCommonUtil.S(this, "xp_yes"))
					.setCancel(SOCommonUtil.S(this, "xp_no"));
			bulider.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Confirming sends the held payment message, so pay must be non-null whenever
					// this dialog can appear.
					mYlHandler.sendMessage(pay);
				}
			});
			bulider.setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The other button starts the plugin install and sends no payment.
					UPPayAssistEx.installUPPayPlugin(BrowserActivity.this);

					dialog.dismiss();
				}
			});
			bulider.create().show();
			return false;
		}
		return true;
	}
	/**
	 * 获取回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing errCode counts as -2. Codes 0 and -1 notify and finish, -2 only notifies, and
		// any other code does nothing.
		if (resultCode == XiPuConfigInfo.WX_PAY) {
			int errCode = data.getIntExtra("errCode", -2);
			if (errCode == 0) {
				getCallback().payFinished();
				finish();
			} else if (errCode == -1) {
				getCallback().payFinished();
				finish();
			} else if (errCode == -2) {
				getCallback().payFinished();
			}
		} else if (resultCode == RESULT_OK) {
			// Request code 0 is the file chooser. A picked Uri, or null without data, is delivered
			// and the callback cleared.
			if (requestCode == 0) {
				if (this.uploadFile != null) {
					Uri result = null;
					if (data != null && resultCode == RESULT_OK) {
						result = data.getData();
					}
					this.uploadFile.onReceiveValue(result);
					this.uploadFile = null;
				}
			} else if (requestCode == 0) {
				Uri uri = data.getData();
				uri.getPath();

			} else if (data == null) {

			} else {
				// Any other OK result with data is read as a UnionPay result. success and fail
				// finish, cancel keeps the page, and other values are only logged.
				String str = data.getExtras().getString("pay_result");

				SOLogUtil.d(TAG, "ylpay, pay_result = " + str, true);
				if (str.equalsIgnoreCase("success")) {
					getCallback().payFinished();
					finish();
				} else if (str.equalsIgnoreCase("fail")) {
					getCallback().payFinished();
					finish();
				} else if (str.equalsIgnoreCase("cancel")) {
					getCallback().payFinished();
				}

			}
		} else if (resultCode == RESULT_CANCELED) {
			// A cancelled chooser is answered with null and the pending callback cleared.
			if (this.uploadFile != null) {
				this.uploadFile.onReceiveValue(null);
				this.uploadFile = null;
			}
		}
	}
	/**
	 * 退出时回调
	 */
	@Override
	public void onBackPressed() {
		// Every back press reports payFinished, even when no payment was started.
		getCallback().payFinished();
		super.onBackPressed();
	}
	/**
	 * 销毁 WebView
	 */
	@Override
	protected void onDestroy() {
		// Destroys the WebView before the activity's own teardown.
		if (mXpWv_browser != null) {
			mXpWv_browser.destroy();
		}
		super.onDestroy();
	}
}
