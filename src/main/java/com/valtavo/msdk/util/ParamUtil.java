/*
 * Holds the SDK's process-wide state in static fields: settings read from the manifest,
 * device-derived request parameters, the logged-in user and role, and the users remembered on this
 * device. loadConfig should run first, because it resolves the channel that getCommonParams later
 * puts into every request map. getCommonParams in turn must run before getKid or getUniqueKid,
 * which read the device entity it caches. The user list is read from and written back to a file in
 * the app's files directory, passed through SOFileUtil's encrypt and decrypt. The channel
 * round-trips through SPUtil's shared preferences.
 */
package com.valtavo.msdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.device.SODeviceEntity;
import com.startobj.util.device.SODeviceUtils;
import com.startobj.util.file.SOFileUtil;
import com.startobj.util.log.SOLogUtil;
import com.startobj.util.toast.SOToastUtil;
import com.valtavo.msdk.model.AnnouncementModel;
import com.valtavo.msdk.model.AntiAddictionModel;
import com.valtavo.msdk.model.BallMenuModel;
import com.valtavo.msdk.model.ConfigModel;
import com.valtavo.msdk.model.RoleModel;
import com.valtavo.msdk.model.UserModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ParamUtil {

	/**
	 * Public and mutable; loadConfig sets it to true when no channel can be found and it falls
	 * back to "demo".
	 */
	public static boolean isDebug = false;
	private static String mAppID;
	private static String mAppsecret;
	private static String mWxAppID;
	private static String mChannel;
	private static String mOldName;
	private static String mOldOpenid;
	//登录用户实体
	private static UserModel mUserModel;
	//创角的用户选择的角色
	private static RoleModel mLoginRoleEntity;
	//保存在本地的多用户集合
	private static List<UserModel> mUserModelList = new ArrayList<UserModel>();
	//设备实体类
	private static SODeviceEntity mDeviceEntity;
	//通用请求参数
	private static HashMap<String, String> mCommonParams;
	//配置信息实体
	private static ConfigModel mConfigModel;
	//公告信息实体
	private static AnnouncementModel mAnnouncementModel;
	//防沉迷信息实体
	private static AntiAddictionModel mAntiAddictionModel;

	//实名认证
	private static String mNeedIdentity;
	//强制实名
	private static String mForceIdentity;
	//认证状态
	private static String mIdentityStauts;
	//是否需要绑定手机
	private static String mNeedBind;
	//游戏菜单列表集合
	private static List<BallMenuModel> mMenuModelList = new ArrayList<BallMenuModel>();
	//游戏横竖屏
	private static int mScreenType;
	//是否已经激活
	private static boolean mIsActivate;
	//抖音小游戏相关
	private static boolean mIsUseJrtt;
	private static String mJrttAppname;
	private static String mJrttChannel;
	private static int mJrttAid;


	public static String getAppID(){
		return mAppID;
	}

	public static void setAppID(String appID){
		mAppID = appID;
	}

	public static String getAppsecret() {
		return mAppsecret;
	}

	public static void setAppsecret(String appsecret){
		mAppsecret = appsecret;
	}

	public static String getWxAppID() {
		return mWxAppID;
	}

	public static void setWxAppID(String wxAppID) {
		mWxAppID = wxAppID;
	}
	
	public static String getChannel() {
		return mChannel;
	}

	/**
	 * Writes through SPUtil before updating memory. SPUtil skips empty values, so an empty channel
	 * reaches mChannel but not storage, and the next getChannel(Activity) reads the older stored
	 * value back.
	 */
	public static void setChannel(Activity activity,String channel){
		SPUtil.setChannel(activity,channel);
		mChannel = channel;
	}

	public static String getOldName() {
		return mOldName;
	}

	public static void setOldName(String oldName) {
		mOldName = oldName;
	}

	public static String getOldOpenid() {
		return mOldOpenid;
	}

	public static void setOldOpenid(String oldOpenid) {
		mOldOpenid = oldOpenid;
	}

	public static UserModel getUserModel(){
		return mUserModel;
	}
	
	public static void setUserModel(UserModel userModel){
		mUserModel = userModel;
	}

	public static HashMap<String, String> getCommonParams() {
		return mCommonParams;
	}

	public static void setCommonParams(HashMap<String, String> commonParams) {
		mCommonParams = commonParams;
	}


	public static ConfigModel getConfigModel() {
		return mConfigModel;
	}

	public static void setConfigModel(ConfigModel configModel) {
		mConfigModel = configModel;
	}

	public static AnnouncementModel getAnnouncementModel() {
		return mAnnouncementModel;
	}

	public static void setAnnouncementModel(AnnouncementModel announcementModel) {
		mAnnouncementModel = announcementModel;
	}

	public static AntiAddictionModel getAntiAddictionModle() {
		return mAntiAddictionModel;
	}

	public static void setAntiAddictionModle(AntiAddictionModel antiAddictionModel) {
		mAntiAddictionModel = antiAddictionModel;
	}

	public static String getNeedIdentity() {
		return mNeedIdentity;
	}

	public static void setNeedIdentity(String needIdentity) {
		mNeedIdentity = needIdentity;
	}

	public static String getForceIdentity() {
		return mForceIdentity;
	}

	public static void setForceIdentity(String forceIdentity) {
		mForceIdentity = forceIdentity;
	}

	public static String getIdentityStauts() {
		return mIdentityStauts;
	}

	public static void setIdentityStauts(String identityStauts) {
		mIdentityStauts = identityStauts;
	}

	public static String getNeedBind() {
		return mNeedBind;
	}

	public static void setNeedBind(String needBind) {
		mNeedBind = needBind;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers are not written to disk until
	 * setUserModelList or saveUserEntityList runs.
	 */
	public static List<UserModel> getUserModelList() {
		Log.e("XiPuSDK_TAG","getUserModelList() size"+mUserModelList.size());
		return mUserModelList;
	}

	/**
	 * Replaces the list and writes it to disk at once, so the file mirrors the last list given
	 * here.
	 */
	public static void setUserModelList(Activity activity,List<UserModel> userModelList) {
		mUserModelList = userModelList;
		persistUserList(activity);
	}

	public static List<BallMenuModel> getMenuModelList() {
		return mMenuModelList;
	}

	public static void setMenuModelList(List<BallMenuModel> menuModelList) {
		mMenuModelList = menuModelList;
	}

	public static int getScreenType() {
		return mScreenType;
	}

	public static void setScreenType(int screenType) {
		mScreenType = screenType;
	}

	public static boolean isActivate() {
		return mIsActivate;
	}

	public static void setIsActivate(boolean isActivate) {
		mIsActivate = isActivate;
	}

	public static RoleModel getLoginRoleEntity() {
		return mLoginRoleEntity;
	}

	public static void setLoginRoleEntity(RoleModel loginRoleEntity) {
		mLoginRoleEntity = loginRoleEntity;
	}

	public static boolean isUseJrtt() {
		return mIsUseJrtt;
	}

	public static String getJrttAppname() {
		return mJrttAppname;
	}

	public static String getJrttChannel() {
		return mJrttChannel;
	}

	public static int getJrttAid() {
		return mJrttAid;
	}

	/**
	 * 加载AndroidManifest中的配置
	 * @param activity
	 */
	public static void loadConfig(Activity activity){
		// Without a usable context nothing is read, and every config field keeps its previous
		// value.
		if (!SOCommonUtil.hasContext(activity)){
			return;
		}
		// 获取Application，并从manifest中获取appID、appsecret
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
			// An empty bundle makes the lookups below return null, false or 0 instead of failing
			// when the manifest has no meta-data.
			if(info.metaData == null){
				info.metaData = new Bundle();
			}
			// Channel precedence is the value saved in shared preferences, then a META-INF entry
			// inside the APK, then the fixed "demo" fallback. getChannel also assigns mChannel
			// itself.
			mChannel = getChannel(activity);
			if(TextUtils.isEmpty(mChannel)){
				mChannel = getChannelFromApk(activity, "channel_");
			}
			if(TextUtils.isEmpty(mChannel)){
				mChannel = "demo";
				isDebug = true;
				SOToastUtil.toastShow(activity,"此信息未配置[游戏渠道:mChannel]时提示，接入方请忽略");
			}
			//游戏ID
			mAppID = info.metaData.getString("xp_appid");
			// Missing values only produce a toast; loading continues and the field stays null or
			// empty.
			if(TextUtils.isEmpty(mAppID)){
				SOToastUtil.toastShow(activity,"此信息未配置[游戏ID:xp_appid]时提示");
			}
			//游戏密钥
			mAppsecret = info.metaData.getString("xp_appsecret");
			if(TextUtils.isEmpty(mAppsecret)){
				SOToastUtil.toastShow(activity,"此信息未配置[游戏密钥:xp_appsecret]时提示");
			}
			//微信开放平台ID
			mWxAppID = info.metaData.getString("xp_wx_appid");
			//抖音小游戏相关
			mIsUseJrtt = info.metaData.getBoolean("xp_use_jrtt",false);
			mJrttAppname = info.metaData.getString("xp_jrtt_appname");
			mJrttChannel = info.metaData.getString("xp_jrtt_channel");
			// getInt yields 0 when the key is absent.
			mJrttAid = info.metaData.getInt("xp_jrtt_aid");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取渠道信息
	 * @param activity
	 * @param channelKey
	 */
	@SuppressLint("NewApi")
	public static String getChannelFromApk(Activity activity, String channelKey) {
		// 从apk包中获取
		ApplicationInfo appinfo = activity.getApplicationInfo();
		// Scans the installed APK as a zip for the first entry whose name starts with "META-INF/"
		// plus the key, and returns the rest of that name. For key "channel_" and an entry
		// "META-INF/channel_abc" the result is "abc". No match or an I/O error yields an empty
		// string.
		String sourceDir = appinfo.sourceDir;
		// 注意这里：默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/" + channelKey;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Only the first match counts; later matching entries are ignored.
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The zip is closed on every path, including after a read failure.
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// replace removes every occurrence of the prefix, not only the leading one.
		return ret.replace(key, "");
	}

	/**
	 * 生成公共参数
	 *
	 * @param activity
	 */
	public static HashMap<String, String> getCommonParams(Activity activity) {

		// Refreshes the cached device entity on every call; getKid below and getUniqueKid depend
		// on it being set here first.
		mDeviceEntity = SODeviceUtils.acquireDeviceInfo(activity);

		// A fresh map is built on each call and also replaces the shared mCommonParams. The
		// channel entry is whatever mChannel holds, so without loadConfig it may be null.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("manufacturer",mDeviceEntity.getManufacturer());
		paramsMap.put("model",mDeviceEntity.getModel());
		paramsMap.put("serial",mDeviceEntity.getSerial());
		paramsMap.put("mac_address",mDeviceEntity.getMacAddress());
		paramsMap.put("imei",mDeviceEntity.getImei1());
		paramsMap.put("imei2",mDeviceEntity.getImei2());
		paramsMap.put("network",mDeviceEntity.getNetwork());
		paramsMap.put("os_version",mDeviceEntity.getOSVersionCode());
		paramsMap.put("os_version_name",mDeviceEntity.getOSVersionName());
		paramsMap.put("screen",mDeviceEntity.getScreen());
		paramsMap.put("android_id",mDeviceEntity.getAndroidID());
		paramsMap.put("phone",mDeviceEntity.getPhone());
		paramsMap.put("kid",getKid(activity));
		paramsMap.put("channel",mChannel);
		// sdk_version and sdk_code are fixed literals, not read from the build.
		paramsMap.put("sdk_version","v1");
        paramsMap.put("sdk_code","35");
		// Concatenating with "" turns the numeric version code into its decimal string.
		paramsMap.put("app_version_code",mDeviceEntity.getVersionCode()+"");
		paramsMap.put("app_version_name",mDeviceEntity.getVersionName());
		paramsMap.put("package_name",mDeviceEntity.getPackageName());
		paramsMap.put("location",mDeviceEntity.getLocation());
		paramsMap.put("platform",getPlatform());
		mCommonParams = paramsMap;
		return paramsMap;
	}

	/**
	 * Keeps kid stable across calls by persisting the first value. When the sysgem file is
	 * missing, the device's kid is written there and returned. When the file exists and is
	 * non-empty, its contents win over the device's current kid. A read or write failure is
	 * logged, and the device's kid is returned instead.
	 */
	public static String getKid(Activity activity){
		String kid = mDeviceEntity.getKid();
		String sdPath = SOFileUtil.obtainFilePath(activity,"sysgem","android_id");
		if (!SOFileUtil.isFileExist(sdPath)) {
			try {
				SOFileUtil.writeFileSdcardFile(sdPath, kid,false);
			} catch (IOException e) {
				SOLogUtil.e("XiPuSDK_TAG", "kid写入错误", false);
			}
		}else {
			try {
				// The file is read twice, once for the emptiness test and once for the value.
				kid = TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(sdPath)) ?
						kid:SOFileUtil.readFileSdcardFile(sdPath);
			} catch (IOException e) {
				SOLogUtil.e("XiPuSDK_TAG", "kid读取错误", false);
			}
		}
		return kid;
	}

	/**
	 * Looks for a stored kid in the sysgem file first, then in a second file under
	 * android/data/com.valtavo.msdk. Only when both are missing or empty does it take the device's
	 * kid, and it saves that to the second path, never the first.
	 */
	public static String getUniqueKid(Activity activity){
		String kid = "";
		String sdPath = SOFileUtil.obtainFilePath(activity,"sysgem","android_id");
		String sdNewPath = SOFileUtil.obtainFilePath(activity,"android/data/com.valtavo.msdk","monkey");
		try {
			if(SOFileUtil.isFileExist(sdPath) && !TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(sdPath))){
				kid = SOFileUtil.readFileSdcardFile(sdPath);
			}else if(SOFileUtil.isFileExist(sdNewPath) && !TextUtils.isEmpty(SOFileUtil.readFileSdcardFile(sdNewPath))){
				kid = SOFileUtil.readFileSdcardFile(sdNewPath);
			}
			if(TextUtils.isEmpty(kid)){
				kid = mDeviceEntity.getKid();
				// If this write throws, the kid just taken from the device is still returned. If a
				// read above throws, the result stays empty.
				SOFileUtil.writeFileSdcardFile(sdNewPath, kid,false);
			}
		} catch (IOException e) {
			SOLogUtil.e("XiPuSDK_TAG", "kid读写错误", false);
		}
		return kid;
	}

	public static String getChannel(Activity activity){
		if (!SOCommonUtil.hasContext(activity)){
			return "";
		}
		// Uses the same kwd_info preferences and xp_channel key that SPUtil.setChannel writes. An
		// absent key gives an empty string, which makes loadConfig fall through to the APK lookup.
		mChannel = activity.getSharedPreferences("kwd_info",Context.MODE_PRIVATE).getString("xp_channel","");
		return mChannel;
	}

	/**
	 * 将用户保存在用户列表内，新登录时调用
	 */
	public static void saveUserEntityList(Activity activity){
		// Requires mUserModel to be set. It removes at most one entry with the same openid and
		// then appends the current user, so the latest login ends up last. For [A, B, C] and a new
		// login of B, the list becomes [A, C, B].
		for(int i=0;i<mUserModelList.size();i++){
			//用id进行对比，相同则移除原来的用户，添加刚登录的用户
			if(mUserModelList.get(i).getOpenid().equals(mUserModel.getOpenid())){
				// Breaking right after remove keeps the index loop from skipping the element that
				// shifted into slot i.
				mUserModelList.remove(i);
				break;
			}
		}
		mUserModelList.add(mUserModel);
		persistUserList(activity);
	}

	/**
	 * 持久化用户列表
	 */
	private static void persistUserList(Activity activity){
		try {
			// The "log_msg:[v1]" prefix is the version tag that loadUserList checks before
			// decrypting; any failure here is only printed.
			SOFileUtil.writeFileSdcardFile(activity.getFilesDir()+File.separator+"qq_acc.info","log_msg:[v1]"+SOFileUtil.encrypt(JSON.toJSONString(mUserModelList)),false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取所有用户
	 */
	public static void loadUserList(Activity activity){
		Log.e("XiPuSDK_TAG","loadUserList()");
		if (!SOCommonUtil.hasContext(activity)){
			return;
		}
		try {
			String raw = "";
			String appPath = activity.getFilesDir()+File.separator+"qq_acc.info";
			if(SOFileUtil.isFileExist(appPath)){
				raw = SOFileUtil.readFileSdcardFile(appPath);
			}
			// No file or an empty file leaves the in-memory list unchanged.
			if(TextUtils.isEmpty(raw)){
				return;
			}
			//获取版本
			int f = raw.indexOf("[")+1;
			int l = raw.indexOf("]");
			String subStr = "";
			if (l != -1){
				subStr = raw.substring(f, l);
			}
			// Any other version deletes the file and leaves the in-memory list untouched.
			if(!"v1".equals(subStr) && !"".equals(subStr)){
				SOFileUtil.deleteFile(appPath);
			}else {
				String decrypt;
				// Unversioned data starts right after "log_msg:", while versioned data starts
				// after the closing bracket.
				if("".equals(subStr)) {
					decrypt = SOFileUtil.decrypt(raw.substring("log_msg:".length()));
				}else {
					decrypt = SOFileUtil.decrypt(raw.substring(l + 1));
				}
				// jsonArray转化集合
				mUserModelList = JSON.parseArray(decrypt, UserModel.class);
				// A null parse result is replaced by an empty list, so later size() and add()
				// calls work.
				if(mUserModelList == null){
					mUserModelList = new ArrayList<UserModel>();
				}
				Log.e("XiPuSDK_TAG","mUserModelList size"+mUserModelList.size());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取配置信息
	 */
	public static void obtainConfig(Activity activity,Handler handler){
		// Fetches only when no config is cached, so calls after a successful load do nothing; the
		// handler is passed through to NetworkUtil.
		if(mConfigModel == null){
			NetworkUtil.obtainConfig(activity,handler);
		}
	}

	/**
	 * Returns an empty string when no user is set.
	 */
	public static String getAccesstoken(){
		if(mUserModel != null){
			return mUserModel.getAccesstoken();
		}
		return "";
	}

	public static String getPlatform(){
		return "android";
	}

}
