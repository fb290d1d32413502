/*
 * Shows a web announcement from the "announcement_model" intent extra in a WebView, either loading
 * its url or rendering its content as HTML. The close button appears only when can_close is "1",
 * back does nothing, and closing returns RESULTCODE_WEBNOTIFY to the starting screen.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.AnnouncementModel;

/**
 * 网页公告：有url时打开url，否则显示content中的html
 */
public class WebNotifyActivity extends XiPuBaseActivity {

	private AnnouncementModel mModel;

	@Override
	public void initExecute() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mModel = getIntent().getParcelableExtra("announcement_model");
	}

	@Override
	public void initView() {
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_web"));
		WebView content = (WebView) backViewByName("xp_notify_wv_content");
		// getUrl turns null into "", so TextUtils.isEmpty covers both a missing and a blank url;
		// the HTML then loads as UTF-8 with no base URL.
		if (TextUtils.isEmpty(mModel.getUrl())) {
			content.loadDataWithBaseURL(null, mModel.getContent(), "text/html", "UTF-8", null);
		} else {
			content.loadUrl(mModel.getUrl());
		}
		backViewByName("xp_notify_ib_close").setVisibility("1".equals(mModel.getCan_close()) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initListener() {
		backViewByName("xp_notify_ib_close").setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setResult(XiPuConfigInfo.RESULTCODE_WEBNOTIFY);
		finish();
	}

	@Override
	public void onBackPressed() {
		// only the close button leaves the notice
	}
}
