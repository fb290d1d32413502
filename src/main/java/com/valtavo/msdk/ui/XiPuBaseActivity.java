/*
 * Base activity for the SDK's screens. onCreate copies the SDK callback, applies a sensor
 * orientation taken from ParamUtil, then runs the subclass's init steps. getResources resets the
 * configuration on every lookup, and backViewByName finds views by resource name.
 */
package com.valtavo.msdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.XiPuSDK;
import com.valtavo.msdk.callback.XiPuSDKCallback;
import com.valtavo.msdk.util.ParamUtil;

/**
 * 继承的顶层Activity
 * 
 */
abstract class XiPuBaseActivity extends Activity implements XiPuBase, View.OnClickListener{
	/**
	 * Copied from the XiPuSDK singleton in onCreate; getCallback returns null before that.
	 */
	private XiPuSDKCallback mCallback;
	
	private String TAG = XiPuBaseActivity.class.getSimpleName();

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallback = XiPuSDK.getInstance().getCallback();
		
		int screen_type = ParamUtil.getScreenType();
		// Only the three sensor modes are applied. For example,
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE (6) is set, while SCREEN_ORIENTATION_PORTRAIT (1) is
		// ignored and the orientation declared for the activity stays.
		if(screen_type == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			this.setRequestedOrientation(screen_type);
		} else if(screen_type == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
			this.setRequestedOrientation(screen_type);
		} else if(screen_type == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
			this.setRequestedOrientation(screen_type);
		} 

		// These run in this fixed order after mCallback is set, so every step can already use
		// getCallback().
		initExecute();
		initData(savedInstanceState);
		initView();
		initListener();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#getResources()
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();

		Configuration config = new Configuration();

		// setToDefaults resets fields such as fontScale to 1, so each lookup drops the system font
		// scaling before the resources are returned.
		config.setToDefaults();

		res.updateConfiguration(config, res.getDisplayMetrics());

		return res;
	}

	public XiPuSDKCallback getCallback() {
		return mCallback;
	}
	
	protected View backViewByName(String resName) {
		return findViewById(SOCommonUtil.getRes4Id(this, resName));
	}
}
