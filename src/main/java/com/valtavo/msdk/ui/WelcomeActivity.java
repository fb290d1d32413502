/*
 * Splash screen that closes itself after a delay chosen from a saved first-run flag: 3000 ms when
 * SPUtil reports first use, otherwise 1500 ms.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.util.SPUtil;

/**
 * 启动图：首次使用时显示得更久，之后一闪而过
 */
public class WelcomeActivity extends XiPuBaseActivity {

	private Handler mHandler = new Handler();

	@Override
	public void initExecute() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_welcome"));
		long showMillis = SPUtil.getIsFirst(this) ? 3000 : 1500;
		// The flag is read before setIsFirst is called, so the read reflects the state from before
		// this launch.
		SPUtil.setIsFirst(this);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, showMillis);
	}

	@Override
	public void initListener() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// the splash closes by itself
	}
}
