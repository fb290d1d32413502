/*
 * Four setup steps that each SDK screen implements; the shown screens rely on initData having run
 * before initView.
 */
package com.valtavo.msdk.ui;

import android.os.Bundle;

/**
 * SDK界面的初始化步骤，由XiPuBaseActivity按顺序调用
 */
interface XiPuBase {

	public void initExecute();

	public void initData(Bundle savedInstanceState);

	public void initView();

	public void initListener();
}
