/*
 * Defines the message codes a handler can switch on for upgrade results, exit, config-check
 * completion, heartbeat start and stop, and anti-addiction exit or display.
 */
package com.valtavo.msdk.config;

public class HandlerConfig {

	/**
	 * Every code is this base plus a distinct offset, giving 4001 through 4009, so a new code
	 * should take the next unused offset.
	 */
	private final static int HANDLER_CODE = 4000;

	public final static int UPGRADE_SUCCESS = HANDLER_CODE + 1;
	public final static int UPGRADE_FAILURE = HANDLER_CODE + 2;
	public final static int UPGRADE_NORMAL = HANDLER_CODE + 3;
	public final static int EXIT_SUCCESS = HANDLER_CODE + 4;
	public final static int CHECKCONFIGDATA_FINISH = HANDLER_CODE + 5;
	public final static int HEARTBEAT_SEND_START = HANDLER_CODE + 6;//启动心跳包
	public final static int HEARTBEAT_SEND_STOP = HANDLER_CODE + 7;//销毁心跳包
	public final static int ANTIADDICTION_EXIT = HANDLER_CODE + 8;//防沉迷退出
	public final static int ANTIADDICTION_SHOW = HANDLER_CODE + 9;//防沉迷show
	

}
