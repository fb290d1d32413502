/*
 * Shows an image announcement from the "announcement_model" intent extra, loading the image with
 * Glide. The close button is visible only when can_close is "1". Back does nothing, so the close
 * button is the only way out and the only place RESULTCODE_IMAGENOTIFY is set for the starting
 * screen.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.config.XiPuConfigInfo;
import com.valtavo.msdk.model.AnnouncementModel;

/**
 * 图片公告
 */
public class ImageNotifyActivity extends XiPuBaseActivity {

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
		setContentView(SOCommonUtil.getRes4Lay(this, "xp_activity_notify_image"));
		ImageView content = (ImageView) backViewByName("xp_notify_iv_content");
		// mModel is filled by initData, which runs before initView; without the extra it would be
		// null here.
		Glide.with(this).load(mModel.getImage()).into(content);
		backViewByName("xp_notify_ib_close").setVisibility("1".equals(mModel.getCan_close()) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void initListener() {
		backViewByName("xp_notify_ib_close").setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setResult(XiPuConfigInfo.RESULTCODE_IMAGENOTIFY);
		finish();
	}

	@Override
	public void onBackPressed() {
		// only the close button leaves the notice
	}
}
