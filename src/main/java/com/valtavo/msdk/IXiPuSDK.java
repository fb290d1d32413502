/*
 * Declares the package-private contract for the SDK's game-facing operations: a welcome screen,
 * activation, account and role login, payment, and role creation and upgrade. It also has hooks
 * that pass the host Activity's lifecycle events, new intents and activity results into the SDK.
 */
package com.valtavo.msdk;

import android.app.Activity;
import android.content.Intent;

import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.model.RoleModel;

/**
 * 主接口
 *
 */
interface IXiPuSDK {

	public void welcome(Activity activity, int style);

	public void activate(Activity activity);

	public void login(Activity activity);
	
	public void loginRole(Activity activity, RoleModel model);
	
	public void pay(Activity activity, RoleModel roleModel, int chargeItemID, String orderID);
	
	public void createRole(Activity activity, RoleModel model);
	
	public void upgradeRole(Activity activity, RoleModel model);

	/**
	 * init is where the game supplies its XiPuSDKCallback, the same interface type that
	 * getCallback returns.
	 */
	public void init(Activity activity, XiPuSDKCallback sdkCallback);
	
	public XiPuSDKCallback getCallback();
	
	public void thirdInit();
	
	public void onNewIntent(Intent intent);
	
	public void onCreate(Activity activity, Intent intent);
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	public void onStart();
	
	public void onResume(Activity activity);
	
	public void onPause(Activity activity);
	
	public void onStop(Activity activity);
	
	public void onRestart(Activity activity);
	
	public void onDestroy(Activity activity);

}
