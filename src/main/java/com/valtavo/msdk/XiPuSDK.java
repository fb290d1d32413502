/*
 * Exposes one lazily created SDK instance to games, whose operations come from the base class it
 * extends.
 */
package com.valtavo.msdk;

import com.startobj.util.log.SOLogUtil;
import com.valtavo.msdk.util.ParamUtil;

/**
 * 对外公开接口
 *
 */
public class XiPuSDK extends BXiPuSDK {

	private static final String TAG = XiPuSDK.class.getName();

	private static XiPuSDK kwSDK = null;
	public static final int SENSOR_FREEDOM = 4;
	public static final int SENSOR_LANDSCAPE = 6;
	public static final int SENSOR_PORTRAIT = 7;

	private XiPuSDK() {
	}

	public synchronized static XiPuSDK getInstance() {
		if (kwSDK == null) {
			kwSDK = new XiPuSDK();
			// The debug switch is copied only when the instance is first built, so later changes
			// to ParamUtil.isDebug are not picked up here.
			SOLogUtil.mDebug = ParamUtil.isDebug;
		}
		return kwSDK;
	}

}
