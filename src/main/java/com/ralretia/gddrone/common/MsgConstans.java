/*
 * Integer message codes sent between the network service and its listener Handler. The Wi-Fi level
 * codes count down from 100 for four bars to 104 for none, matching signal levels 4 to 0.
 */
package com.ralretia.gddrone.common;

/**
 * 
 *消息交互
 */
public class MsgConstans {
	//wifi信号
	public static final int MSG_WIFI_LEVEL_4 = 100;// 4格
	public static final int MSG_WIFI_LEVEL_3 = 101;// 3格
	public static final int MSG_WIFI_LEVEL_2 = 102;// 2格
	public static final int MSG_WIFI_LEVEL_1 = 103;// 1格
	public static final int MSG_WIFI_LEVEL_0 = 104;// 0格
	/**
	 * The speed value is not in the message code itself; it travels in the message Bundle under
	 * the key "netspeed".
	 */
	public static final int MSG_NET_SPEED = 115;// 网速
	public static final int MSG_SERIAL_DATA_RES = 105;// 数据服务返回
	public static final int MSG_WIFI_CONNECT_STATE_CHANGED = 116;// Wifi连接状态变化
	public static final int MSG_WIFI_CONNECT_CHANGED = 117;// 网络发生变化
	public static final int MSG_WIFI_DISCONNECTED = 118;// 网络断开
	public static final int MSG_WIFI_RSSI = 114;// Wifi信号获取
	public static final int MSG_SET_PREVIEW_BIT_RATE_SUCCESS = 129; // 设置码率成功
	public static final int MSG_SET_PREVIEW_BIT_RATE_FAIL = 130; // 设置码率失败
}
