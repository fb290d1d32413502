package com.valtavo.msdk.callback;

import java.util.HashMap;

/**
 * SDK 回调接口类
 */
public interface XiPuSDKCallback {

	
	/**
	 * 用户登陆成功回调
	 * 
	 * @param userInfo
	 */
	public void loginSuccess(HashMap<String, Object> userInfo);

	/**
	 * 用户切换账号回调(此方法由于游戏调用)
	 * 
	 */
	public void changeAccount();
	
	/**
	 * 用户退出游戏回调(此方法由于游戏调用)
	 * 
	 */
	public void exit();

	/**
	 * 实名认证回调(此方法由于游戏调用)
	 * 
	 * @param status
	 *
	 */
	public void identityStatus(int status);

	/**
	 * 防沉迷状态回调
	 * 
	 */
	public void antiAddiction(String message);
	
	/**
	 * 支付完成回到游戏后的回调
	 */
	public void payFinished();

}
