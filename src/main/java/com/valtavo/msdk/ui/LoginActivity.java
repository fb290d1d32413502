/*
 * Runs the SDK's login screen. One activity holds the login, account-register, phone-register,
 * bind-phone and bind-identity panels, and switchShowView makes one of them visible at a time.
 * Each submit checks its input, posts form fields to the login service and, on success, stores the
 * returned user, menu, announcement and identity and bind flags in ParamUtil. userCallBack then
 * fills dialogList with follow-up steps, and runDialog takes them one by one; each step's
 * completion calls runDialog again. When the queue is empty, loginCallBack hands the session map
 * to the callback and finishes the activity.
 */
package com.valtavo.msdk.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ss.android.common.lib.EventUtils;
import com.startobj.util.check.SOCheckUtil;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODensityUtil;
import com.startobj.util.http.SOCallBack;
import com.startobj.util.http.SOHttpConnection;
import com.startobj.util.http.SOJsonMapper;
import com.startobj.util.http.SORequestParams;
import com.startobj.util.http.SOServertReturnErrorException;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.network.SONetworkUtil;
import com.startobj.util.string.SOStringUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.config.HandlerConfig;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.custom.view.MarqueeView;
import com.valtavo.msdk.custom.view.XiPuDialog;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.NoticeEntity;
import com.valtavo.msdk.model.UserModel;
import com.valtavo.msdk.util.ParamUtil;
import com.valtavo.msdk.util.SPUtil;
import com.valtavo.msdk.util.XPJSONObject;
import com.valtavo.msdk.util.XiPuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends XiPuBaseActivity {

	/**
	 * Panel ids passed to switchShowView; each one decides which RelativeLayout panel is made
	 * visible and which title string is shown.
	 */
	private final static int MAIN_VIEW = 901,REGISTERACCOUNT_VIEW = 902,REGISTERPHONE_VIEW = 903,BINDPHONE_VIEW =904,BINDIDENTITY_VIEW = 906;
	/**
	 * Highlight choices for setHandleState. SELECTED_LOGIN fills the login button and outlines the
	 * register button; SELECTED_REGISTER does the reverse.
	 */
	private final static int SELECTED_LOGIN = 801,SELECTED_REGISTER = 802;
	protected static final String TAG = LoginActivity.class.getName();
	private RelativeLayout mXpLayout_login_root,mXpLayout_login_title,mXpLayout_login_main,mXpLayout_login_register_account,mXpLayout_login_register_phone,mXpLayout_login_bind_phone,mXpLayout_login_bind_identity,mXpLayout_login_notice;
	private TextView mXpTv_login_title_name,mXpTv_login_remember_password,mXpTv_login_find_password,mXpTv_login_now_login,mXpTv_login_onekey_register;
	private ImageButton mXpIb_login_title_help,mXpIb_login_title_newgame,mXpIb_login_userlist,mXpIb_login_showpwd;
	private EditText mXpEt_login_username,mXpEt_login_password;
	private CheckBox mXpCb_login_remember_password;
	private EditText mXpEt_register_account;
	private ImageButton mXpIb_register_showpwd;
	private EditText mXpEt_register_password;
	private EditText mXpEt_register_phone;
	private TextView mXpTv_register_sendcode;
	private EditText mXpEt_register_code;
	private CheckBox mXpCb_register_phone_agree_protocol,mXpCb_register_account_agree_protocol;
	private TextView mXpTv_register_phone_agree_protocol1,mXpTv_register_phone_agree_protocol2,mXpTv_register_phone_register,mXpTv_register_phone_have_account,mXpTv_register_phone_account_register,mXpTv_register_account_agree_protocol1,mXpTv_register_account_agree_protocol2,mXpTv_register_account_register,mXpTv_register_account_have_account,mXpTv_register_account_phone_register;
	private boolean isShowUserList = true;
	/**
	 * Password visibility flags. The login password starts hidden (false) and the register
	 * password starts shown (true). Each press of an eye button applies the opposite state, then
	 * flips its flag.
	 */
	private boolean isShowPwd_Login = false, isShowPwd_Register = true;
	private EditText mXpEt_bind_phone;
	private TextView mXpTv_bind_sendcode;
	private EditText mXpEt_bind_code;
	private CheckBox mXpCb_bind_phone_remind;
	private TextView mXpTv_bind_phone_remind,mXpTv_bind_phone_confirm,mXpTv_bind_phone_jump;
	/**
	 * Drawable ids resolved by name in initRes. initView calls initRes before switchShowView,
	 * which already needs mXpRes_eye_open for the register panel.
	 */
	private int mXpRes_arrow_down,mXpRes_arrow_up,mXpRes_eye_close,mXpRes_eye_open,  mXpRes_checkbox_empty, mXpRes_checkbox_select;
	private ImageView mXpIv_login_horn;

	private EditText mXpEt_bind_identity_name,mXpEt_bind_identity_card;
	private TextView mXpTv_bind_identity_confirm,mXpTv_bind_identity_cancel;

	private ListView mXpLv_login_userlist;

	/**
	 * Adapter for the saved-user dropdown. It is created in initExecute and used in initView, so
	 * initExecute has to run before initView or notifyDataSetChanged would hit a null adapter.
	 */
	private UserAdapter mAdapter;
	/**
	 * Resend countdown shared by the register and bind send buttons. sendTimer rebuilds it from
	 * millis before every send request.
	 */
	private CountDownTimer timer;
	/**
	 * Remaining countdown in milliseconds. Every tick overwrites it, and timeClear puts it back to
	 * 60000, so a timer built after a finish or cancel counts a full minute again.
	 */
	private long millis = 60000;
	@Override
	public void initExecute() {
		mAdapter = new UserAdapter(LoginActivity.this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void initView() {
		// The layout, and every view id below, is looked up by resource name through SOCommonUtil.
		// Renaming an xml id therefore breaks these lookups at run time, not at compile time.
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_login"));

		// The view lookups have to run before checkConfigData and switchShowView, because both
		// touch the fields filled here.
		initLayoutView();

		initTitleView();

		initMainView();

		initRegisterAccountView();

		initRegisterPhoneView();

		initBindPhoneView();

		initBindIdentityView();

		initRes();

		// If the config is already loaded, initUrlView runs now. Otherwise a progress dialog shows
		// while the config is fetched asynchronously.
		checkConfigData();

		// Start on the login panel. Unlike the register-account panel, it does not read
		// ParamUtil's config, which may still be loading at this point.
		switchShowView(MAIN_VIEW);

		mXpLv_login_userlist.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// Prefills the login fields from the last saved user. That same check decides whether the
		// login or the register button is highlighted.
		obtainLastUserInfo();

	}

	@Override
	public void initListener() {

		mXpLv_login_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes ParamUtil's saved list directly, so the adapter has to list
				// users in the same order as that list.
				UserModel ue = ParamUtil.getUserModelList().get(position);
				mXpEt_login_username.setText(ue.getUsername());
				mXpEt_login_password.setText(ue.getPassword());
				// Picking a user collapses the dropdown and resets the arrow to down, the state
				// the dropdown toggle in onClick expects next.
				mXpLv_login_userlist.setVisibility(View.GONE);
				mXpIb_login_userlist.setImageResource(mXpRes_arrow_down);
			}
		});

		// All of these views route to onClick, which tells them apart by comparing the clicked id
		// with ids resolved by name.
		mXpIb_login_userlist.setOnClickListener(this);
		mXpIb_login_showpwd.setOnClickListener(this);
		mXpTv_login_remember_password.setOnClickListener(this);
		mXpTv_login_find_password.setOnClickListener(this);
		mXpTv_login_now_login.setOnClickListener(this);
		mXpTv_login_onekey_register.setOnClickListener(this);

		mXpIb_register_showpwd.setOnClickListener(this);
		mXpTv_register_account_agree_protocol1.setOnClickListener(this);
		mXpTv_register_account_register.setOnClickListener(this);
		mXpTv_register_account_have_account.setOnClickListener(this);
		mXpTv_register_account_phone_register.setOnClickListener(this);

		mXpTv_register_sendcode.setOnClickListener(this);
		mXpTv_register_phone_agree_protocol1.setOnClickListener(this);
		mXpTv_register_phone_register.setOnClickListener(this);
		mXpTv_register_phone_have_account.setOnClickListener(this);
		mXpTv_register_phone_account_register.setOnClickListener(this);
		mXpTv_bind_sendcode.setOnClickListener(this);
		mXpTv_bind_phone_remind.setOnClickListener(this);
		mXpTv_bind_phone_confirm.setOnClickListener(this);
		mXpTv_bind_phone_jump.setOnClickListener(this);
		mXpTv_bind_identity_confirm.setOnClickListener(this);
		mXpTv_bind_identity_cancel.setOnClickListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Ids are resolved by name on every click. The branches are tried in order, and the first
		// one that matches handles the click.
		int i = v.getId();
		if(i == SOCommonUtil.getRes4Id(this, "xp_ib_login_userlist")){
			// With no saved users the dropdown toggle does nothing, so an empty list is never
			// opened.
			if(ParamUtil.getUserModelList() == null || ParamUtil.getUserModelList().size() == 0){
				return;
			}
			// Both the arrow and the visibility read the current visibility before it changes.
			// GONE becomes VISIBLE with the up arrow; anything else becomes GONE with the down
			// arrow.
			int resId = View.GONE == mXpLv_login_userlist.getVisibility() ? mXpRes_arrow_up : mXpRes_arrow_down;
			mXpIb_login_userlist.setImageResource(resId);
			mXpLv_login_userlist.setVisibility(View.GONE == mXpLv_login_userlist.getVisibility() ? View.VISIBLE : View.GONE);

		}else if(i == SOCommonUtil.getRes4Id(this, "xp_ib_login_showpwd")){
			int showpwdType;
			int showpwdRes;
			// If the password is shown now, go back to a masked text field with the closed eye.
			// Otherwise reveal the text with the open eye.
			if(isShowPwd_Login){
				showpwdType = InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT;
				showpwdRes = mXpRes_eye_close;
			}else{
				showpwdType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				showpwdRes = mXpRes_eye_open;
			}
			mXpIb_login_showpwd.setImageResource(showpwdRes);
			mXpEt_login_password.setInputType(showpwdType);
			this.isShowPwd_Login = !isShowPwd_Login;
			// Setting a new input type moves the cursor, so it is put back at the end of the typed
			// password.
			mXpEt_login_password.setSelection(mXpEt_login_password.getText().length());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_login_remember_password")){
			mXpCb_login_remember_password.setChecked(!mXpCb_login_remember_password.isChecked());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_login_find_password")){
			// This branch only runs while the activity is the view's listener. initUrlView later
			// sets its own listener on the same view, which opens the URL without this empty
			// check.
			if(TextUtils.isEmpty(ParamUtil.getConfigModel().getPassword_url())){
				SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_server_error"));
			}else{
				XiPuUtil.openUrl(this, ParamUtil.getConfigModel().getPassword_url());
			}

		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_login_now_login")){
			String username = mXpEt_login_username.getText().toString();
			String password = mXpEt_login_password.getText().toString();
			// login checks network, fields and agreement first, and it may stop at the
			// remember-password prompt before any request is sent.
			login(username, password);
			
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_login_onekey_register")){
			// The register-account panel refills or clears its fields every time it is shown, so
			// earlier input does not carry over.
			switchShowView(REGISTERACCOUNT_VIEW);
		
		}else if(v.getId() == SOCommonUtil.getRes4Id(this, "xp_ib_register_showpwd")){
			int showpwdType;
			int showpwdRes;
			// Same toggle rule as the login password, applied to the register password field and
			// its own flag.
			if(isShowPwd_Register){
				showpwdType = InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT;
				showpwdRes = mXpRes_eye_close;
			}else{
				showpwdType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				showpwdRes = mXpRes_eye_open;
			}
			mXpIb_register_showpwd.setImageResource(showpwdRes);
			mXpEt_register_password.setInputType(showpwdType);
			this.isShowPwd_Register = !isShowPwd_Register;
			mXpEt_register_password.setSelection(mXpEt_register_password.getText().length());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_register_account_register")){
			// Both values go to register4Account as typed; that method trims only the username.
			register4Account(mXpEt_register_account.getText().toString(),mXpEt_register_password.getText().toString());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_register_account_agree_protocol1")){
			mXpCb_register_account_agree_protocol.setChecked(!mXpCb_register_account_agree_protocol.isChecked());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_register_account_have_account")){
			switchShowView(MAIN_VIEW);

		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_register_account_phone_register")){
			switchShowView(REGISTERPHONE_VIEW);

		}else if (v.getId() == SOCommonUtil.getRes4Id(this, "xp_tv_register_sendcode")){
			// The phone is checked for emptiness and mobile format inside sendVerifyCode before
			// any countdown is built.
			sendVerifyCode(mXpEt_register_phone.getText().toString());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_agree_protocol1")){
			mXpCb_register_phone_agree_protocol.setChecked(!mXpCb_register_phone_agree_protocol.isChecked());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_register")){
			// Phone registration sends only the phone and the code. The account password is
			// generated inside register4APhone, not typed by the user.
			register4APhone(mXpEt_register_phone.getText().toString(),mXpEt_register_code.getText().toString());

		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_have_account")){
			switchShowView(MAIN_VIEW);

			// Leaving the phone panel cancels any running countdown and re-enables both send
			// buttons with their default text.
			timeCancel();
			
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_register_phone_account_register")){
			switchShowView(REGISTERACCOUNT_VIEW);

			// Switching to account registration also stops the countdown, so the buttons are
			// usable again on a later visit.
			timeCancel();
			
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_bind_sendcode")){
			sendVerifyCode(mXpEt_bind_phone.getText().toString());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_remind")){
			mXpCb_bind_phone_remind.setChecked(!mXpCb_bind_phone_remind.isChecked());
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_confirm")){
			// bindPhone checks network, phone and code before posting, and it advances the queue
			// only on a successful response.
			bindPhone(mXpEt_bind_phone.getText().toString(),mXpEt_bind_code.getText().toString());

			
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_jump")){
			if(mXpCb_bind_phone_remind.isChecked()){
				// With the checkbox ticked, skipping stores a not-remind mark for this username.
				// userCallBack compares that mark against a seven-day window on later logins.
				SPUtil.setNotRemindBindPhone(this, ParamUtil.getUserModel().getUsername());
			}

			// Skipping moves straight to the next queued step without binding a phone.
			runDialog();
		
		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_bind_identity_confirm")){
			// Both values are trimmed inside bindIdentity before they are sent.
			bindIdentity(mXpEt_bind_identity_name.getText().toString(),mXpEt_bind_identity_card.getText().toString());

		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_bind_identity_cancel")){
			// Cancelling identity binding also advances the queue. switchShowView hides this
			// button when identity binding is forced.
			runDialog();

		}else if(v.getId()==SOCommonUtil.getRes4Id(this, "xp_tv_bind_phone_remind")){
			mXpCb_bind_phone_remind.setChecked(!mXpCb_bind_phone_remind.isChecked());
		}
	}


	/**
	 * Clears both login fields only when the removed name is the one currently typed. An empty or
	 * null name is ignored.
	 */
	public void deleteUser(String userName){
		if(TextUtils.isEmpty(userName)){
			return;
		}
		if(userName.equals(mXpEt_login_username.getText().toString())){
			mXpEt_login_username.setText("");
			mXpEt_login_password.setText("");
		}
	}
	
	/**
	 * 隐藏账号列表
	 */
	public void hideUserListView(){
		// Collapses the dropdown, resets the arrow, empties both fields and moves the highlight
		// from login to register.
		mXpIb_login_userlist.setImageResource(mXpRes_arrow_down);
		mXpLv_login_userlist.setVisibility(View.GONE);
		mXpEt_login_username.setText("");
		mXpEt_login_password.setText("");
		setHandleState(SELECTED_REGISTER);
	}
	
	/**
	 * 绑定手机
	 * @param phone
	 * @param code
	 */
	private void bindPhone(final String phone, String code) {
		// Checks network, phone and code in that order. The first failure shows its message and
		// nothing is sent.
		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_bind_phone_empty"));
			return;
		}
		if (TextUtils.isEmpty(code)) {
			SOToastUtil.toastShow(this,SOCommonUtil.S(this, "xp_tip_bind_phone_code_empty"));
			return;
		}

		// The progress dialog stays up until onFinished. The request carries the accesstoken held
		// by ParamUtil together with the trimmed phone and the code.
		XiPuUtil.showProgress(this, false, 0);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("platform", ParamUtil.getPlatform());
		paramsMap.put("accesstoken", ParamUtil.getAccesstoken());
		paramsMap.put("phone", phone.trim());
		paramsMap.put("verify_code", code);
		SORequestParams params = new SORequestParams("https://api.login-service.example/v1/user/bind_phone", paramsMap);
		SOHttpConnection.post(this, params, new SOCallBack.SOCommonCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try {
					String[] datas = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, datas.toString(),ParamUtil.isDebug);
					// An empty parsed result ends quietly. Exceptions thrown while parsing, such
					// as SOServertReturnErrorException, are shown as a toast in the catch below.
					if(datas.length==0){
						return;
					}
					// On success the phone is recorded on the current user, the saved list is
					// written again, the not-remind mark is dropped, and the queue moves on.
					ParamUtil.getUserModel().setPhone(phone);
					ParamUtil.saveUserEntityList(LoginActivity.this);
					SPUtil.removeNotRemindBindPhone(LoginActivity.this,ParamUtil.getUserModel().getUsername());
					
					runDialog();

				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					// Server error exceptions carry their own message to show; any other failure
					// gets the generic server-error text.
					if(e instanceof SOServertReturnErrorException){
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}else{
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException cex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				// Closes the progress dialog opened before the request.
				XiPuUtil.cancelProgress();
			}
			
		});
	}


	/*绑定身份证*/

	private void bindIdentity(String realname, String identityNo) {
		// Checks network, name and card number in that order, and sends nothing when any of them
		// fails.
		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(realname)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_name_empty"));
			return;
		}
		if (TextUtils.isEmpty(identityNo)) {
			SOToastUtil.toastShow(this,SOCommonUtil.S(this, "xp_tip_identity_card_empty"));
			return;
		}

		XiPuUtil.showProgress(this, false, 0);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("platform", ParamUtil.getPlatform());
		paramsMap.put("accesstoken", ParamUtil.getAccesstoken());
		paramsMap.put("real_name", realname.trim());
		paramsMap.put("identity_no", identityNo.trim());
		SORequestParams params = new SORequestParams("https://api.login-service.example/v1/user/identity", paramsMap);
		SOHttpConnection.post(this, params, new SOCallBack.SOCommonCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try {
					String[] datas = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, datas.toString(),ParamUtil.isDebug);
					if(datas.length==0){
						return;
					}
					// A third field equal to "0" counts as success: the returned identity_status
					// replaces the stored one and the queue advances. Otherwise the first field is
					// shown as the message and the identity panel stays open.
					if("0".equals(datas[2])){
						XPJSONObject jsonObject = new XPJSONObject(datas[1]);
						String status = jsonObject.getStringDef("identity_status");
						ParamUtil.setIdentityStauts(status);
						runDialog();
					}else{
						SOToastUtil.toastShow(LoginActivity.this,datas[0]);
					}

				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					if(e instanceof SOServertReturnErrorException){
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}else{
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException cex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}

		});
	}
	
	/**
	 * 手机注册
	 * @param phone
	 * @param code
	 */
	private void register4APhone(final String phone, String code) {
		// Checks network, phone, code and the phone-register agreement checkbox in that order
		// before anything is sent.
		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_phone_empty"));
			return;
		}
		if (TextUtils.isEmpty(code)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_code_empty"));
			return;
		}
		if(!mXpCb_register_phone_agree_protocol.isChecked()){
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
			return;
		}
		

		XiPuUtil.showProgress(this, false, 0);
		// The account password is generated, not entered. Element 1 from creatRandomAccount is
		// sent to the server, then stored and captured together with the phone as the username.
		final String password = SOStringUtil.creatRandomAccount(ParamUtil.getConfigModel().getRandname_prefix())[1];
		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(this);
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("verify_code", code);
		paramsMap.put("phone", phone.trim());
		paramsMap.put("password", password);
		SORequestParams params = new SORequestParams("https://api.login-service.example/v1/user/phone_register", paramsMap);
		SOHttpConnection.post(this, params, new SOCallBack.SOCommonCallBack<String>(){
			// Holds the parsed user for this request only, so concurrent registrations would not
			// share it.
			private UserModel userModel;
			@Override
			public void onSuccess(String result) {
				try {
					String[] datas = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, datas.toString(),ParamUtil.isDebug);
					if(datas.length==0){
						return;
					}
					// datas[1] is the payload. The user entity, menu, announcement and the
					// identity and bind flags are read from it and stored in ParamUtil for
					// userCallBack and later screens.
					XPJSONObject jsonObject = new XPJSONObject(datas[1]);
					String userstr = jsonObject.getStringDef("userentity");
					userModel = JSON.parseObject(userstr,UserModel.class);
					// When a user entity comes back, it is completed locally with the phone as
					// username and the generated password, marked as new, made current and saved.
					if(userModel!=null){
						userModel.setUsername(phone);
						userModel.setPassword(password);
						userModel.setNewUser(true);
						ParamUtil.setUserModel(userModel);
						ParamUtil.saveUserEntityList(LoginActivity.this);
					}
					String centerstr = jsonObject.getStringDef("center");
					List<BallMenuModel> menuModelList = JSON.parseArray(centerstr,BallMenuModel.class);
					// An empty or missing menu leaves the menu list already held by ParamUtil
					// unchanged.
					if(menuModelList!=null && menuModelList.size()>0){
						ParamUtil.setMenuModelList(menuModelList);
					}
					
					String notifstr = jsonObject.getStringDef("notification");
					AnnouncementModel announcementModel= JSON.parseObject(notifstr,AnnouncementModel.class);
					// A null announcement is stored as well, which later keeps the announcement
					// step out of the queue.
					ParamUtil.setAnnouncementModel(announcementModel);
					
					String need_identity = jsonObject.getStringDef("need_identity");
					ParamUtil.setNeedIdentity(need_identity);
					String force_identity = jsonObject.getStringDef("force_identity");
					ParamUtil.setForceIdentity(force_identity);
					String identity_status = jsonObject.getStringDef("identity_status");
					ParamUtil.setIdentityStauts(identity_status);
					String need_bind = jsonObject.getStringDef("needbind");
					ParamUtil.setNeedBind(need_bind);

					// The success text depends on whether screenCapture throws. A failed capture
					// only swaps the message and does not undo the registration.
					String saved = "账号密码已保存至个人相册，请注意保管";
					try {
						XiPuUtil.screenCapture(LoginActivity.this, phone, password);
					} catch (Exception e) {
						e.printStackTrace();
						saved = "账号密码未能保存至个人相册，请注意保管";
					}

					XiPuDialog.Builder xipuBulider = new XiPuDialog.Builder(LoginActivity.this);
					xipuBulider.setTitle("注册成功")
							.setMessage(saved)
							.setCancel(SOCommonUtil.S(LoginActivity.this, "xp_confirm"))
							.setCanceable(false);
					// The dialog cannot be cancelled, so its button is the only way forward: it
					// starts the follow-up queue through userCallBack.
					xipuBulider.setNegativeButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface tipsDialog, int which) {
							userCallBack();
							tipsDialog.dismiss();
						}
					});
					xipuBulider.create().show();
				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString(), true);
					if(e instanceof SOServertReturnErrorException){
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}else{
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException cex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}
			
		});
	}

	/**
	 * 获取短信验证码
	 * @param phone
	 */
	private void sendVerifyCode(String phone) {
		// Checks network, that the phone is present, and the mobile format in that order. Only a
		// valid number gets a countdown and a request.
		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this,SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_phone_empty"));
			return;
		}
		if (!SOCheckUtil.isMobileNO(phone)) {
			SOToastUtil.toastShow(this,SOCommonUtil.S(this, "xp_tip_phone_invalid"));
			return;
		}
		// The timer is built before the request but started only on success, so a failed send
		// leaves both buttons enabled.
		sendTimer();
		XiPuUtil.showProgress(this, true, 0);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("platform", ParamUtil.getPlatform());
		paramsMap.put("phone", phone.trim());
		SORequestParams params = new SORequestParams("https://api.login-service.example/v1/user/send_verifycode", paramsMap);
		SOHttpConnection.post(this, params, new SOCallBack.SOCommonCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try {
					String[] datas = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, datas.toString(),ParamUtil.isDebug);
					if(datas.length==0){
						return;
					}
					// Starting the shared timer and disabling both send buttons blocks further
					// sends until the countdown finishes or is cancelled.
					timer.start();
					mXpTv_register_sendcode.setEnabled(false);
					mXpTv_bind_sendcode.setEnabled(false);
					SOToastUtil.toastShow(LoginActivity.this, datas[0]);

				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					if(e instanceof SOServertReturnErrorException){
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}else{
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException cex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}
		});
	}
	
	/**
	 * Builds a fresh CountDownTimer from the remaining millis that ticks once a second. Each tick
	 * writes the seconds left into both send buttons; for example, 45000 ms left shows 45 followed
	 * by the resend suffix.
	 */
	private void sendTimer(){
		timer = new CountDownTimer(millis, 1000){

			@Override
			public void onTick(long millisUntilFinished) {
				// Storing the remaining time means a timer rebuilt before timeClear continues from
				// here rather than from a full minute.
				millis = millisUntilFinished;
				String surplusTime = millisUntilFinished/1000+"秒后重发";
				mXpTv_register_sendcode.setText(surplusTime);
				mXpTv_bind_sendcode.setText(surplusTime);
			}

			@Override
			public void onFinish() {
				// When the countdown ends, both buttons are re-enabled, their default text
				// returns, and millis is reset.
				timeClear();
			}
			
		};
	}
	
	/**
	 * Stops a running countdown and restores the buttons. It does nothing when no code was ever
	 * requested, because timer is still null then.
	 */
	private void timeCancel(){
		if(timer == null){
			return;
		}
		timer.cancel();
		timeClear();
	}
	
	private void timeClear(){
		if(mXpTv_register_sendcode!=null || mXpTv_bind_sendcode!=null){
			mXpTv_register_sendcode.setEnabled(true);
			mXpTv_bind_sendcode.setEnabled(true);
			mXpTv_register_sendcode.setText(SOCommonUtil.S(this, "xp_send_verify_code"));
			mXpTv_bind_sendcode.setText(SOCommonUtil.S(this, "xp_send_verify_code"));
		}
		// Reset to one minute, so the next sendTimer counts a full 60 seconds.
		millis = 60*1000;
	}


	/*账号注册*/

	private void register4Account(final String username, String password) {
		// Checks network, username, password and the account-register agreement checkbox in that
		// order before sending.
		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(username)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_register_username_empty"));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_password_empty"));
			return;
		}
		if(!mXpCb_register_account_agree_protocol.isChecked()){
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
			return;
		}

		XiPuUtil.showProgress(this, false, 0);
		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(this);
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("username", username.trim());
		// The password is sent as typed; only the username is trimmed.
		paramsMap.put("password", password);
		SORequestParams params = new SORequestParams("https://api.login-service.example/v1/user/register", paramsMap);
		SOHttpConnection.post(this, params, new SOCallBack.SOCommonCallBack<String>(){
			private UserModel userModel;
			@Override
			public void onSuccess(String result) {
				try {
					String[] datas = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, datas.toString(),ParamUtil.isDebug);
					if(datas.length==0){
						return;
					}

					XPJSONObject jsonObject = new XPJSONObject(datas[1]);
					String userstr = jsonObject.getStringDef("userentity");
					userModel = JSON.parseObject(userstr,UserModel.class);
					// A returned user entity is completed with the typed username and password,
					// marked as new, made current and saved to the list.
					if(userModel!=null){
						userModel.setUsername(username);
						userModel.setPassword(password);
						userModel.setNewUser(true);
						ParamUtil.setUserModel(userModel);
						ParamUtil.saveUserEntityList(LoginActivity.this);
					}
					String centerstr = jsonObject.getStringDef("center");
					List<BallMenuModel> menuModelList = JSON.parseArray(centerstr,BallMenuModel.class);
					if(menuModelList!=null && menuModelList.size()>0){
						ParamUtil.setMenuModelList(menuModelList);
					}
					
					String notifstr = jsonObject.getStringDef("notification");
					AnnouncementModel announcementModel = JSON.parseObject(notifstr,AnnouncementModel.class);
					ParamUtil.setAnnouncementModel(announcementModel);
					
					String need_identity = jsonObject.getStringDef("need_identity");
					ParamUtil.setNeedIdentity(need_identity);
					String force_identity = jsonObject.getStringDef("force_identity");
					ParamUtil.setForceIdentity(force_identity);
					String identity_status = jsonObject.getStringDef("identity_status");
					ParamUtil.setIdentityStauts(identity_status);
					String need_bind = jsonObject.getStringDef("needbind");
					ParamUtil.setNeedBind(need_bind);

					String saved = "账号密码已保存至个人相册，请注意保管";
					try {
						// The typed username and password are captured. If that fails, only the
						// dialog text changes.
						XiPuUtil.screenCapture(LoginActivity.this, username, password);
					} catch (Exception e) {
						e.printStackTrace();
						saved = "账号密码未能保存至个人相册，请注意保管";
					}

					XiPuDialog.Builder xipuBulider = new XiPuDialog.Builder(LoginActivity.this);
					xipuBulider.setTitle("注册成功")
							.setMessage(saved)
							.setCancel(SOCommonUtil.S(LoginActivity.this, "xp_confirm"))
							.setCanceable(false);
					xipuBulider.setNegativeButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface tipsDialog, int which) {
							userCallBack();
							tipsDialog.dismiss();
						}
					});
					xipuBulider.create().show();
				} catch (Exception e) {
					SOLogUtil.e(TAG, e.toString(), true);
					if(e instanceof SOServertReturnErrorException){
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}else{
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException cex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
			}
		});
	}
	
	/**
	 * Validates input and then either logs in right away or first asks about remembering the
	 * password. Nothing is sent while that prompt is open.
	 */
	private void login(String username, String password) {
		if (!SONetworkUtil.isNetworkAvailable(this)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this,"xp_tip_network"));
			return;
		}
		if (TextUtils.isEmpty(username)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this,"xp_tip_username_empty"));
			return;
		}
		
		if (TextUtils.isEmpty(password)) {
			SOToastUtil.toastShow(this, SOCommonUtil.S(this,"xp_tip_password_empty"));
			return;
		}
		if(!mXpCb_register_account_agree_protocol.isChecked()){
			SOToastUtil.toastShow(this, SOCommonUtil.S(this, "xp_tip_agree_protocol"));
			return;
		}
		
		// Without remember-password the user is asked first. The confirm button ticks the box and
		// stays on the screen; the cancel button goes on to log in without saving the password.
		if(!mXpCb_login_remember_password.isChecked()){
			XiPuDialog.Builder bulider = new XiPuDialog.Builder(this);
			bulider.setMessage(SOCommonUtil.S(this, "xp_tip_remember_password"))
					.setConfirm(SOCommonUtil.S(this, "xp_cancel_login"))
					.setCancel(SOCommonUtil.S(this, "xp_goon_login"));
			bulider.setPositiveButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoginActivity.this.mXpCb_login_remember_password.setChecked(true);
					dialog.dismiss();
				}
			});
			bulider.setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginNetWork(username, password);
					dialog.dismiss();
				}
			});
			bulider.create().show();
		}else{
			loginNetWork(username, password);
		}
		
	}
	
	/**
	 * Posts the credentials with the common params. On success the user, menu, announcement and
	 * flags are stored as after registration, but the user is marked as not new.
	 */
	protected void loginNetWork(final String username, final String password) {
		XiPuUtil.showProgress(this, false, 0);
		HashMap<String, String> paramsMap = ParamUtil.getCommonParams(this);
		paramsMap.put("app_id", ParamUtil.getAppID());
		paramsMap.put("username", username.trim());
		paramsMap.put("password", password);
		SORequestParams params = new SORequestParams("https://api.login-service.example/v1/user/login", paramsMap);
		SOHttpConnection.post(this, params, new SOCallBack.SOCommonCallBack<String>(){
			private UserModel userModel;
			@Override
			public void onSuccess(String result) {
				try {
					String[] datas = SOJsonMapper.fromJson(result);
					SOLogUtil.i(TAG, datas.toString(),ParamUtil.isDebug);
					if(datas.length==0){
						return;
					}
					XPJSONObject jsonObject = new XPJSONObject(datas[1]);
					String userstr = jsonObject.getStringDef("userentity");
					userModel = JSON.parseObject(userstr,UserModel.class);
					if(userModel!=null){
						userModel.setUsername(username);
						// The password is kept in the saved list only if remember-password is
						// ticked when the response arrives; otherwise an empty string is stored.
						userModel.setPassword(mXpCb_login_remember_password.isChecked() ? password : "");
						userModel.setNewUser(false);
						ParamUtil.setUserModel(userModel);
						ParamUtil.saveUserEntityList(LoginActivity.this);
					}
					String centerstr = jsonObject.getStringDef("center");
					List<BallMenuModel> menuModelList = JSON.parseArray(centerstr,BallMenuModel.class);
					if(menuModelList!=null && menuModelList.size()>0){
						ParamUtil.setMenuModelList(menuModelList);
					}
					
					String notifstr = jsonObject.getStringDef("notification");
					AnnouncementModel announcementModel = JSON.parseObject(notifstr,AnnouncementModel.class);
					ParamUtil.setAnnouncementModel(announcementModel);
					
					String need_identity = jsonObject.getStringDef("need_identity");
					ParamUtil.setNeedIdentity(need_identity);
					String force_identity = jsonObject.getStringDef("force_identity");
					ParamUtil.setForceIdentity(force_identity);
					String identity_status = jsonObject.getStringDef("identity_status");
					ParamUtil.setIdentityStauts(identity_status);
					String need_bind = jsonObject.getStringDef("needbind");
					ParamUtil.setNeedBind(need_bind);
				} catch (Exception e) {
					SOLogUtil.i(TAG, e.toString(), ParamUtil.isDebug);
					if(e instanceof SOServertReturnErrorException){
						SOToastUtil.toastShow(LoginActivity.this, e.getMessage());
					}else{
						SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
					}
					e.printStackTrace();
				}

			}

			@Override
			public void onHttpError(Throwable ex, boolean isOnCallback) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onCodeError(SOCallBack.CodeErrorException cex) {
				SOToastUtil.toastShow(LoginActivity.this, SOCommonUtil.S(LoginActivity.this, "xp_tip_server_error"));
			}

			@Override
			public void onFinished() {
				XiPuUtil.cancelProgress();
				// The follow-up queue starts from onFinished rather than onSuccess. userCallBack
				// itself proceeds only when ParamUtil holds a user.
				userCallBack();
			}
			
		});
	}

	/**
	 * Queue of follow-up steps after login or registration. userCallBack appends identity, then
	 * bind phone, then announcement, and runDialog removes from the front.
	 */
	private ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE> dialogList = new ArrayList<XiPuConfigInfo.USERCALLBACK_TYPE>();

	/**
	 * Handler that advances the queue when an image or web announcement activity returns its
	 * result.
	 */
	private Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = msg.what;
			if (i == XiPuConfigInfo.HANDLER_USERCALLBACK_SUCCESS) {
				runDialog();
			}
		}
	};

	/**
	 * Builds the queue from the flags stored by the last response and starts it. With no current
	 * user nothing happens and the activity stays open.
	 */
	protected void userCallBack() {
		if(ParamUtil.getUserModel() != null){
			// Identity binding is queued only when need_identity is exactly "1"; any other value
			// skips it.
			if("1".equals(ParamUtil.getNeedIdentity())){
				dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_IDENTITY);
			}
			if("1".equals(ParamUtil.getNeedBind())){
				Long lastTimeBindPhone = SPUtil.getNotRemindBindPhone(this, ParamUtil.getUserModel().getUsername());
				// days since the user chose not to be reminded
				long differenceBindPhone = Math.abs((System.currentTimeMillis()-lastTimeBindPhone)/86400000L);
				// Queue the bind step when the not-remind mark is at least seven days old or is 0.
				// For example, a mark set 8 days ago gives 8, so it is cleared and queued; a mark
				// set 3 days ago keeps the step out.
				if(differenceBindPhone >=7 || lastTimeBindPhone==0){
					SPUtil.removeNotRemindBindPhone(this,ParamUtil.getUserModel().getUsername());
					dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_BIND_PHONE);
				}
			}
			// The announcement step is queued last, whenever the response carried a non-null
			// announcement.
			if(ParamUtil.getAnnouncementModel() != null){
				dialogList.add(XiPuConfigInfo.USERCALLBACK_TYPE.USERCALLBACK_ANNOUNCEMENT);
			}
			// With an empty queue, runDialog goes straight to loginCallBack.
			runDialog();
		}
	}

	/**
	 * Takes the next step from the front and shows it. Each step's own completion calls runDialog
	 * again, and once the queue is empty loginCallBack ends the activity.
	 */
	private void runDialog() {
		if(dialogList.size()>0){
			XiPuConfigInfo.USERCALLBACK_TYPE unType = dialogList.remove(0);
			switch (unType) {
				case USERCALLBACK_BIND_IDENTITY:
					showDialogBindIDentity();
					break;
				case USERCALLBACK_BIND_PHONE:
					showDialogBindIPhone();
					break;
				case USERCALLBACK_ANNOUNCEMENT:
					showAnnouncement();
					break;
				default:
					loginCallBack();
					break;
			}
		}else{
			loginCallBack();
		}
	}

	private void showAnnouncement(){
		try {
			// The login panels are hidden before any announcement is shown.
			mXpLayout_login_root.setVisibility(View.GONE);
			AnnouncementModel announcementModel = ParamUtil.getAnnouncementModel();
			if(announcementModel!=null){
				String type = announcementModel.getType();
				String title = announcementModel.getTitle();
				final String content = announcementModel.getContent();
				final String can_close = announcementModel.getCan_close();
				final String url = announcementModel.getUrl();
					// Text announcements use a dialog that cannot be cancelled. Its button opens
					// the URL when one is set, and it closes the dialog and finishes login only
					// when can_close is "1"; otherwise the dialog stays up.
					if("txt".equals(type)) {
                        XiPuDialog.Builder bulider = new XiPuDialog.Builder(this);
                        bulider.setTitle(title)
                                .setMessage(content)
                                .setConfirm(SOCommonUtil.S(this, "xp_confirm"))
                                .setButtonState(1)
                                .setCanceable(false);
                        bulider.setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(url)) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(url);
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                                if ("1".equals(can_close)) {
                                    dialog.dismiss();
                                    // loginCallBack is called directly rather than through
                                    // runDialog. The announcement is always the last step
                                    // userCallBack queues, so no step is skipped.
                                    loginCallBack();
                                }
                            }
                        });
                        bulider.create().show();
                    }else if("img".equals(type)){
						Intent notifyIntent = new Intent(this,ImageNotifyActivity.class);
						notifyIntent.putExtra("announcement_model", announcementModel);
						notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(notifyIntent, XiPuConfigInfo.REQUESTCODE_IMAGENOTIFY);
					}else if("html".equals(type)){
						Intent notifyIntent = new Intent(this,WebNotifyActivity.class);
						notifyIntent.putExtra("announcement_model", announcementModel);
						notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivityForResult(notifyIntent, XiPuConfigInfo.REQUESTCODE_WEBNOTIFY);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either announcement activity returning, whatever its result code, posts a message so
		// runDialog continues from the handler.
		if(XiPuConfigInfo.REQUESTCODE_IMAGENOTIFY == requestCode){
			dialogHandler.sendEmptyMessage(XiPuConfigInfo.HANDLER_USERCALLBACK_SUCCESS);
		}else if(XiPuConfigInfo.REQUESTCODE_WEBNOTIFY == requestCode){
			dialogHandler.sendEmptyMessage(XiPuConfigInfo.HANDLER_USERCALLBACK_SUCCESS);
		}
	}

	private void showDialogBindIPhone() {
		// Repeats the seven-day not-remind check from userCallBack before the bind-phone panel is
		// shown.
		Long lastTimeBindPhone = SPUtil.getNotRemindBindPhone(this, ParamUtil.getUserModel().getUsername());
		long differenceBindPhone = Math
				.abs((System.currentTimeMillis() - lastTimeBindPhone) / 86400000L);
		if(differenceBindPhone >=7 || lastTimeBindPhone==0){
			SPUtil.removeNotRemindBindPhone(this, ParamUtil.getUserModel().getUsername());
			switchShowView(BINDPHONE_VIEW);
		}
	}

	private void showDialogBindIDentity() {
			// Shows the identity panel; its confirm and cancel buttons decide when the queue moves
			// on.
			switchShowView(BINDIDENTITY_VIEW);
	}

	protected void loginCallBack() {
		// Reports the session: sign, openid, timestamp, new-user flag and identity status go into
		// the map when a user exists. With no user an empty map is sent.
		UserModel userModel =ParamUtil.getUserModel();
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(userModel!=null){
			map.put("sign", userModel.getSign());
			map.put("openid", userModel.getOpenid());
			map.put("timestamp", userModel.getTimes());
			map.put("is_newuser", userModel.isNewUser());
			map.put("identity_status", ParamUtil.getIdentityStauts());
			
			// The registration event is sent only when isUseJrtt is on and the user was created by
			// a registration in this session.
			if(ParamUtil.isUseJrtt() && userModel.isNewUser()){
				EventUtils.setRegister("mobile", true);
			}
		}
		// Hands the map to the registered callback, then closes the activity. This is the only
		// exit, because back presses are ignored.
		getCallback().loginSuccess(map);
		finish();
	}

	private void obtainLastUserInfo() {
		List<UserModel> userEntityList = ParamUtil.getUserModelList();
		if(userEntityList != null &&userEntityList.size()>0 ){
			// The last entry in the saved list fills both fields, and both cursors move to the end
			// of their text. Saved entries highlight login; an empty or null list highlights
			// register.
			UserModel userEntity = userEntityList.get(userEntityList.size()-1);
			mXpEt_login_username.setText(userEntity.getUsername());
			mXpEt_login_password.setText(userEntity.getPassword());
			mXpEt_login_username.setSelection(mXpEt_login_username.getText().toString().length());
			mXpEt_login_password.setSelection(mXpEt_login_password.getText().toString().length());
			setHandleState(SELECTED_LOGIN);
		}else{
			setHandleState(SELECTED_REGISTER);
		}

	}
	
	private void setHandleState(int selected_name){
		int resColor_login,resColor_register,resBg_login,resBg_register;
		// Example: with SELECTED_LOGIN, login gets white text on xp_bg_tv_red and register gets
		// xp_red text on xp_bg_border_tv_red. SELECTED_REGISTER swaps the two.
		resColor_login = getResources().getColor(SELECTED_LOGIN==selected_name ? android.R.color.white : SOCommonUtil.getRes4Col(this, "xp_red"));
		resBg_login = SOCommonUtil.getRes4Dra(this, SELECTED_LOGIN==selected_name ? "xp_bg_tv_red" : "xp_bg_border_tv_red");
		resColor_register = getResources().getColor(SELECTED_REGISTER==selected_name ? android.R.color.white : SOCommonUtil.getRes4Col(this, "xp_red"));
		resBg_register = SOCommonUtil.getRes4Dra(this, SELECTED_REGISTER==selected_name ? "xp_bg_tv_red" : "xp_bg_border_tv_red");

		mXpTv_login_now_login.setTextColor(resColor_login);
		mXpTv_login_now_login.setBackgroundResource(resBg_login);
		mXpTv_login_onekey_register.setTextColor(resColor_register);
		mXpTv_login_onekey_register.setBackgroundResource(resBg_register);
	}

	private void checkConfigData(){
		// With a loaded config, the URL views are built at once. Otherwise a progress dialog shows
		// and obtainConfig reports back through checkConfigDataHandler.
		if(ParamUtil.getConfigModel() != null) {
			initUrlView();
		}else {
			XiPuUtil.showProgress(this, false, 0);
			ParamUtil.obtainConfig(this,checkConfigDataHandler);
		}
	}

	private Handler checkConfigDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int i = msg.what;
			// On each finish message, a loaded config builds the URL views and closes the progress
			// dialog. A still-missing config triggers another obtainConfig with the same handler,
			// so the progress stays until a config arrives.
			if(i == HandlerConfig.CHECKCONFIGDATA_FINISH){
				if(ParamUtil.getConfigModel() != null) {
					initUrlView();
					XiPuUtil.cancelProgress();
				}else {
					ParamUtil.obtainConfig(LoginActivity.this,checkConfigDataHandler);
				}
			}
		}
	};

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	protected void initUrlView() {
		// The work is posted through runOnUiThread, so the view changes happen on the UI thread
		// wherever this is called from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ConfigModel confg = ParamUtil.getConfigModel();
				// Reads the config at run time, so a null config adds nothing and leaves the help
				// and new-game buttons in their layout state.
				if(confg==null){
					return;
				}
				//帮助
				if(!TextUtils.isEmpty(confg.getHelp_url())){
					mXpIb_login_title_help.setVisibility(View.VISIBLE);
					mXpIb_login_title_help.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							XiPuUtil.openUrl(LoginActivity.this, confg.getHelp_url());
						}
					});
				}
				//新游戏推荐
				if(!TextUtils.isEmpty(confg.getSuggest_url())){
					mXpIb_login_title_newgame.setVisibility(View.VISIBLE);
					mXpIb_login_title_newgame.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							XiPuUtil.openUrl(LoginActivity.this, confg.getSuggest_url());
						}
					});
				}
				//忘记密码
				mXpTv_login_find_password.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XiPuUtil.openUrl(LoginActivity.this, confg.getPassword_url());
					}
				});
				//注册协议--账号注册
				mXpTv_register_account_agree_protocol2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XiPuUtil.openUrl(LoginActivity.this, confg.getAgreement_url());
					}
				});
				//注册协议--手机注册
				mXpTv_register_phone_agree_protocol2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						XiPuUtil.openUrl(LoginActivity.this, confg.getAgreement_url());
					}
				});

				//公告
				List<NoticeEntity> noticeEntityList = JSON.parseArray(confg.getBroadcast(), NoticeEntity.class);
				// With no broadcast items, the horn and the marquee are never added.
				if(noticeEntityList == null || noticeEntityList.size() == 0){
					return;
				}
				// The marquee fills the notice row to the right of the horn icon, with a 4dp
				// margin, a 500 ms animation and a 2000 ms interval.
				mXpIv_login_horn.setVisibility(View.VISIBLE);
				MarqueeView marqueeView = new MarqueeView(LoginActivity.this);
				marqueeView.setAnimDuration(500);
				marqueeView.setInterval(2000);
				marqueeView.setTextColor(SOCommonUtil.getRes4Col(LoginActivity.this, "xp_black_font"));
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.RIGHT_OF, SOCommonUtil.getRes4Id(LoginActivity.this, "xp_iv_login_horn"));
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.leftMargin = SODensityUtil.dip2px(LoginActivity.this,4.0F);
				marqueeView.setLayoutParams(params);
				mXpLayout_login_notice.addView(marqueeView);
				// Each notice title goes to the marquee, and titles with a URL also get a listener
				// that opens that URL in a view intent.
				for (int i = 0; i < noticeEntityList.size(); i++) {
					final NoticeEntity noticeEntity = noticeEntityList.get(i);
					marqueeView.startWithText(noticeEntity.getTitle());
					if(!TextUtils.isEmpty(noticeEntity.getUrl())){
						marqueeView.startWithTextListener(noticeEntity.getTitle(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(noticeEntity.getUrl());
								intent.setData(content_url);
								startActivity(intent);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * The back key is swallowed, so the screen is left only when loginCallBack finishes the
	 * activity.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// the back key is ignored on the login screen
	}
	
	@SuppressLint("NewApi")
	private void switchShowView(int viewType){
		
		// The main and register views hide only the other main and register panels. The bind views
		// also hide each other and every other panel.
		if(MAIN_VIEW==viewType){
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_main.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_login"));
		
		}else if(REGISTERACCOUNT_VIEW==viewType){
			//显示密码  初始值归零
			isShowPwd_Register = true;
			// Each visit resets the register password to visible, matching the flag set just
			// above.
			mXpIb_register_showpwd.setImageResource(mXpRes_eye_open);
			mXpEt_register_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_register_account"));
			// Random credentials are prefilled only when use_randname is "1" and no user is saved
			// yet. An empty prefix falls back to "k"; element 0 is the account and element 1 the
			// password.
			if("1".equals(ParamUtil.getConfigModel().getUse_randname())&&ParamUtil.getUserModelList().size()==0){
				String randNamePrefix = ParamUtil.getConfigModel().getRandname_prefix();
				String[] randomAccount = SOStringUtil.creatRandomAccount(TextUtils.isEmpty(randNamePrefix)?"k": randNamePrefix);
				mXpEt_register_account.setText(randomAccount[0]);
				mXpEt_register_password.setText(randomAccount[1]);
			}else{
				mXpEt_register_account.setText("");
				mXpEt_register_password.setText("");
			}
		
		}else if(REGISTERPHONE_VIEW==viewType){
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_register_phone"));
			// The phone and code fields are cleared on every visit to the phone panel.
			mXpEt_register_phone.setText("");
			mXpEt_register_code.setText("");
		
		}else if(BINDIDENTITY_VIEW==viewType){
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.VISIBLE);
			// Forced identity hides the cancel button and stretches confirm to full width, so this
			// step cannot be skipped.
			if("1".equals(ParamUtil.getForceIdentity())){
				mXpTv_bind_identity_cancel.setVisibility(View.GONE);
				ViewGroup.LayoutParams layoutParams = mXpTv_bind_identity_confirm.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				mXpTv_bind_identity_confirm.setLayoutParams(layoutParams);
			}
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_bind_identity"));
		}else if(BINDPHONE_VIEW==viewType){
			mXpLayout_login_main.setVisibility(View.GONE);
			mXpLayout_login_register_account.setVisibility(View.GONE);
			mXpLayout_login_register_phone.setVisibility(View.GONE);
			mXpLayout_login_bind_identity.setVisibility(View.GONE);
			mXpLayout_login_bind_phone.setVisibility(View.VISIBLE);
			mXpTv_login_title_name.setText(SOCommonUtil.getRes4Str(this, "xp_title_bind_phone"));
		}
	}
	
	private void initLayoutView(){
		// Panel containers are found by id name through backViewByName; switchShowView toggles
		// their visibility.
		mXpLayout_login_root = (RelativeLayout) backViewByName("xp_layout_login_root");
		mXpLayout_login_title = (RelativeLayout) backViewByName("xp_layout_login_title");
		mXpLayout_login_main = (RelativeLayout) backViewByName("xp_layout_login_main");
		mXpLayout_login_register_account = (RelativeLayout) backViewByName("xp_layout_login_register_account");
		mXpLayout_login_register_phone = (RelativeLayout) backViewByName("xp_layout_login_register_phone");
		mXpLayout_login_bind_phone = (RelativeLayout) backViewByName("xp_layout_login_bind_phone");
		mXpLayout_login_bind_identity = (RelativeLayout) backViewByName("xp_layout_login_bind_identity");
	}
	
	private void initTitleView(){
		mXpTv_login_title_name = (TextView) backViewByName("xp_tv_login_title_name");
		mXpIb_login_title_help = (ImageButton) backViewByName("xp_ib_login_title_help");
		mXpIb_login_title_newgame = (ImageButton) backViewByName("xp_ib_login_title_newgame");
	}
	
	private void initMainView(){
		mXpIb_login_userlist = (ImageButton) backViewByName("xp_ib_login_userlist");
		mXpEt_login_username = (EditText) backViewByName("xp_et_login_username");
		mXpIb_login_showpwd = (ImageButton) backViewByName("xp_ib_login_showpwd");
		mXpEt_login_password = (EditText) backViewByName("xp_et_login_password");
		mXpCb_login_remember_password = (CheckBox) backViewByName("xp_cb_login_remember_password");
		mXpTv_login_remember_password = (TextView) backViewByName("xp_tv_login_remember_password");
		mXpTv_login_find_password = (TextView) backViewByName("xp_tv_login_find_password");
		mXpTv_login_now_login = (TextView) backViewByName("xp_tv_login_now_login");
		mXpTv_login_onekey_register = (TextView) backViewByName("xp_tv_login_onekey_register");
		mXpLayout_login_notice = (RelativeLayout) backViewByName("xp_layout_login_notice");
		mXpIv_login_horn = (ImageView) backViewByName("xp_iv_login_horn");
		mXpLv_login_userlist = (ListView) backViewByName("xp_lv_login_userlist");
	}
	
	private void initRegisterAccountView(){
		mXpEt_register_account = (EditText) backViewByName("xp_et_register_account");
		mXpIb_register_showpwd = (ImageButton) backViewByName("xp_ib_register_showpwd");
		mXpEt_register_password = (EditText) backViewByName("xp_et_register_password");
		mXpCb_register_account_agree_protocol = (CheckBox) backViewByName("xp_cb_register_account_agree_protocol");
		mXpTv_register_account_agree_protocol1 = (TextView) backViewByName("xp_tv_register_account_agree_protocol1");
		mXpTv_register_account_agree_protocol2 = (TextView) backViewByName("xp_tv_register_account_agree_protocol2");
		mXpTv_register_account_register = (TextView) backViewByName("xp_tv_register_account_register");
		mXpTv_register_account_have_account = (TextView) backViewByName("xp_tv_register_account_have_account");
		mXpTv_register_account_phone_register = (TextView) backViewByName("xp_tv_register_account_phone_register");
	}
	
	private void initRegisterPhoneView(){
		mXpEt_register_phone = (EditText) backViewByName("xp_et_register_phone");
		mXpTv_register_sendcode = (TextView) backViewByName("xp_tv_register_sendcode");
		mXpEt_register_code = (EditText) backViewByName("xp_et_register_code");
		mXpCb_register_phone_agree_protocol = (CheckBox) backViewByName("xp_cb_register_phone_agree_protocol");
		mXpTv_register_phone_agree_protocol1 = (TextView) backViewByName("xp_tv_register_phone_agree_protocol1");
		mXpTv_register_phone_agree_protocol2 = (TextView) backViewByName("xp_tv_register_phone_agree_protocol2");
		mXpTv_register_phone_register = (TextView) backViewByName("xp_tv_register_phone_register");
		mXpTv_register_phone_have_account = (TextView) backViewByName("xp_tv_register_phone_have_account");
		mXpTv_register_phone_account_register = (TextView) backViewByName("xp_tv_register_phone_account_register");
	}

	private void initBindPhoneView(){
		mXpEt_bind_phone = (EditText) backViewByName("xp_et_bind_phone");
		mXpTv_bind_sendcode = (TextView) backViewByName("xp_tv_bind_sendcode");
		mXpEt_bind_code = (EditText) backViewByName("xp_et_bind_code");
		mXpCb_bind_phone_remind = (CheckBox) backViewByName("xp_cb_bind_phone_remind");
		mXpTv_bind_phone_remind = (TextView) backViewByName("xp_tv_bind_phone_remind");
		mXpTv_bind_phone_confirm = (TextView) backViewByName("xp_tv_bind_phone_confirm");
		mXpTv_bind_phone_jump = (TextView) backViewByName("xp_tv_bind_phone_jump");
	}

	private void initBindIdentityView(){
		mXpEt_bind_identity_name = (EditText) backViewByName("xp_et_bind_identity_name");
		mXpEt_bind_identity_card = (EditText) backViewByName("xp_et_bind_identity_card");
		mXpTv_bind_identity_confirm = (TextView) backViewByName("xp_tv_bind_identity_confirm");
		mXpTv_bind_identity_cancel = (TextView) backViewByName("xp_tv_bind_identity_cancel");
	}
	
	private void initRes(){
		// Arrow, eye and checkbox drawables are resolved by name once, then reused by the toggles
		// and setHandleState.
		mXpRes_arrow_up = SOCommonUtil.getRes4Dra(this, "xp_login_user_arrow_up");
		mXpRes_arrow_down = SOCommonUtil.getRes4Dra(this, "xp_login_user_arrow_down");
		mXpRes_eye_close = SOCommonUtil.getRes4Dra(this, "xp_login_user_eye_close");
		mXpRes_eye_open = SOCommonUtil.getRes4Dra(this, "xp_login_user_eye_open");
		mXpRes_checkbox_empty = SOCommonUtil.getRes4Dra(this, "xp_checkbox_empty");
		mXpRes_checkbox_select = SOCommonUtil.getRes4Dra(this, "xp_checkbox_select");
	}
	

}
