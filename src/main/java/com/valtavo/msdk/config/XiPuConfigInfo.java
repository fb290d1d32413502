/*
 * Holds the SDK's shared constants: agreement action and pay-way names, server endpoints, storage
 * file and preference names, identity states, activity request and result codes, user callback
 * types and pay callback codes. Every endpoint URL is built from one base URL, and all members are
 * static and hold no state.
 */
package com.valtavo.msdk.config;

public class XiPuConfigInfo {

	/**
	 * Agreement action names, with AGREEMENT_SCHEME as their source label; every PAY_ name starts
	 * with close_window_ followed by the payment outcome.
	 */
	public static final String AGREEMENT_REFRESH_WINDOW = "refresh_window"; // 刷新网页
	public static final String AGREEMENT_SCHEME = "kwsdk"; // 来源
	public static final String AGREEMENT_CLOSE_WINDOW = "close_window"; // 关闭窗口
	public static final String AGREEMENT_SWITCH_ACCOUNT = "switch_account"; // 切换账号
	public static final String AGREEMENT_JUMP_URL = "jump_url"; // 跳转网址
	public static final String AGREEMENT_PAY_CONFIRM = "close_window_pay_confirm"; // 重新发起订单
	public static final String AGREEMENT_PAY_SUCCESS = "close_window_pay_success"; // 支付成功
	public static final String AGREEMENT_PAY_FAILED = "close_window_pay_failed"; // 支付失败
	public static final String AGREEMENT_PAY_CANCEL = "close_window_pay_cancel"; // 支付取消
	/**
	 * Pay-way names; the two UnionPay names differ only by the _plugin suffix and must stay
	 * distinct strings to tell the two cases apart.
	 */
	public static final String AGREEMENT_PAY_WAY_ALIPAY = "alipay"; // 支付宝
	public static final String AGREEMENT_PAY_WAY_WECHAT = "wxpay"; // 微信
	public static final String AGREEMENT_PAY_WAY_UNPAY_HAS_PLUGIN = "unpay_plugin"; // 银联有服务商
	public static final String AGREEMENT_PAY_WAY_UNPAY_NO_PLUGIN = "unpay"; // 银联无服务商

	/**
	 * Base for every endpoint below: each URL is this value plus a path, for example this base
	 * followed by user/login for login. Changing the base moves every endpoint at once.
	 */
	public static final String SERVER_URL = "https://api.vendor.example/v1/";

	public static final String LOGIN_URL = SERVER_URL + "user/login"; // 登陆
	public static final String REGISTERACCOUNT_URL = SERVER_URL + "user/register"; // 注册
	public static final String REGISTERPHONE_URL = SERVER_URL + "user/phone_register"; // 注册
	public static final String GET_UESRNAME_URL = SERVER_URL + "user/get_username"; // 获取用户名
	public static final String MODIFYPASSWD_URL = SERVER_URL + "user/modify_password"; // 修改密码
	public static final String FORGOTPASSWD_URL = SERVER_URL + "user/forgot_password"; // 忘记密码
	public static final String SENDVERIFYCODE_URL = SERVER_URL + "user/send_verifycode"; // 获取验证码
	public static final String BINDPHONE_URL = SERVER_URL + "user/bind_phone"; // 绑定手机
	public static final String LOGINROLE_URL = SERVER_URL + "user/role_login"; // 角色登录
	public static final String CREATEROLE_URL = SERVER_URL + "user/create_role"; // 创建角色
	public static final String ROLEUPGRADE_URL = SERVER_URL + "user/role_upgrade"; // 角色升级
	public static final String GET_BALANCE_URL = SERVER_URL + "user/get_balance"; // 获取用户快币金额
	public static final String BINDIDENTITY = SERVER_URL + "user/identity"; // 实名认证
	public static final String CONTACTINFO_URL = SERVER_URL + "user/contact"; // 获取联系人信息
	public static final String USERCENTER = SERVER_URL + "usercenter/start_page"; // 用户中心
	public static final String TRADE_URL = SERVER_URL + "pay/trades"; // 生成订单
	public static final String ACTIVATE_URL = SERVER_URL + "device/activate"; // 激活
	public static final String APPCONFIG_URL = SERVER_URL + "app/config"; // 获取sdk配置信息
	public static final String UPGRADE_URL = SERVER_URL + "app/upgrade"; // 获取sdk可用升级信息
	public static final String CHANGEUSERNAME_URL = SERVER_URL + "user/modify_username"; // 修改用户名
	public static final String AGREEMENT_URL = SERVER_URL + "agreement"; // 获取协议配置
	public static final String YLMODE = "00";
	public static final String SDK_VERSION = "v1";
	public static final String SDK_ENCRYPT_VERSION = "v1"; // 加密方式

	/**
	 * SDK_SP_NAME names the SharedPreferences file; renaming it, or any SP_ key below, leaves
	 * values saved under the old name behind.
	 */
	public static final String SDK_FILENAME = "qq_acc.info";
	public static final String SDK_NEW_PATH = "android/data/com.valtavo.msdk";
	public static final String SDK_FOLDER_LOCATION = "sysgem";
	public static final String SDK_ID_FILENAME = "android_id";
	public static final String SDK_SP_NAME = "kwd_info"; // SharedPreferences_name

	/**
	 * Handler code for user callbacks, outside HandlerConfig's 4001 to 4009 range so the two sets
	 * cannot collide.
	 */
	public static final int HANDLER_USERCALLBACK_SUCCESS = 12301;
	public static final String IDENTITY_UNVERIFIED = "identity_unverified"; // 未认证
	public static final String IDENTITY_KIDS = "identity_kids"; // 未成年
	public static final String IDENTITY_ADULT = "identity_adult"; // 成年人

	/**
	 * Request and result codes come in pairs where the result is the request plus 10000: 14001 and
	 * 24001 for image notify, 14002 and 24002 for web notify.
	 */
	public static final int REQUESTCODE_IMAGENOTIFY = 14001;
	public static final int RESULTCODE_IMAGENOTIFY = 24001;
	
	public static final int REQUESTCODE_WEBNOTIFY = 14002;
	public static final int RESULTCODE_WEBNOTIFY = 24002;	
	public static enum USERCALLBACK_TYPE {
		USERCALLBACK_BIND_IDENTITY, USERCALLBACK_BIND_PHONE, USERCALLBACK_UPGRADEUSER, USERCALLBACK_ANNOUNCEMENT
	}

	/**
	 * Literal prefix for random user names; SP_RANDNAMEPREFIX below is the preference key for a
	 * stored prefix, a different value.
	 */
	public static final String RANDNAMEPREFIX = "k"; // 随机用户名前缀

	public static final String SDK_CODE = "35";

	public static final String PLATFORM = "android";

	// SP数据
	public static final String SP_PAYURL = "xp_payurl"; // 充值地址
	public static final String SP_HELPURL = "xp_helpurl"; // 帮助地址
	public static final String SP_NEWGAMEURL = "xp_newgameurl"; // 最新游戏地址
	public static final String SP_AGREEMENTURL = "xp_agreementurl"; // 协议地址
	public static final String SP_NOTICES = "xp_notices"; // 公告
	public static final String SP_RANDNAMEPREFIX = "xp_randnameprefix"; // 随机用户名前缀
	public static final String SP_FINDPASSWORDURL = "xp_findpasswordurl"; // 更改密码地址
	public static final String SP_USERANDNAME = "xp_userandname"; // 帐号登录的用户名

	/**
	 * SP_ISACTIVATE_OLD keeps the kw_ prefix rather than xp_, so the activation flag under the
	 * older key is a separate entry from the current one.
	 */
	public static final String SP_CHANNEL = "xp_channel";
	public static final String SP_ISACTIVATE = "xp_activate";// 激活与否
	public static final String SP_ISACTIVATE_OLD = "kw_activate";// 老版本激活与否
	public static final String SP_ISFIRST = "xp_isfirst"; // 首次使用（用于启动图是否要强制显示）
	public static final String SP_NOTREMIND_CHANGEUSERNAME = "xp_notremind_changeusername"; // 不在提醒修改用户名
	public static final String SP_NOTREMIND_BINDPHONE = "xp_notremind_bindphone"; // 不再提醒绑定手机

	// 支付回调配置
	public static final int OVERDUEBILLS = 90090001;
	/**
	 * These pay callback codes share one pattern and differ only in the fourth digit from the
	 * right: 0 for overdue bills, 1 for login, 2 for switch and 4 for WeChat pay.
	 */
	public static final int LOGIN = 90091001;
	public static final int SWITCH = 90092001;
	public static final int WX_PAY = 90094001;

	public static final int SDK_PAY_FLAG = 1;// 1为可以接受充值回调

	public static final String SDK_LOG_FILENAME = "log.info";
	// 非常重要：请勿改变此值
	public static final String SDK_DEVICE_ID = "monkey";

}
