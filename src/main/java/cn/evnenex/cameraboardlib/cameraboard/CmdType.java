package cn.evnenex.cameraboardlib.cameraboard;

/**
 * 命令类型
 * 
 */

public enum CmdType {
	/**
	 * 获取agentAddr 地址列表
	 */
	GET_AGENT_ADDR_RESP,
	/**
	 * 登录消息返回
	 */
	LOGIN_RESP,
	/**
	 * wifi信息
	 */
	WIFI_INFO,
	/**
	 * 热点信息
	 */
	HOT_SPOT,
	/**
	 * 从服务器下载摄像头消息返回
	 */
	DOWNLOAD_CAMERA_RESP,
	/**
	 * 得到服务器Mcu ip port
	 */
	GET_MCU_RESP,
	/**
	 * 观看摄像头消息返回，用户想观看摄像头后返回
	 */
	WATCH_CAMERA_RESP,
	/**
	 * 注册消息回馈
	 */
	REGISTER_RESP,
	/**
	 * 被踢下线 Kick off
	 */
	KICK_OFF,
	/**
	 * 需要重新登录server
	 */
	RELOGIN,
	/**
	 * 网络信息
	 */
	NETWORK_INFO,
	/**
	 * 修改无线网络信息 回馈信息返回
	 */
	MODIFY_NETWORK_INFO_RESP,
	/**
	 * 录制信息
	 */
	RECORD_CONFIG_INFO,
	/**
	 * 设置录制信息返回
	 */
	RECORD_CONFIG_RESP,
	/**
	 * 设置报警返回
	 */
	ALARM_CONFIG_RESP,
	/**
	 * 设置报警信息
	 */
	ALARM_CONFIG_INFO,
	/**
	 * 返回的设备信息
	 */
	DEVICE_INFO,
	/**
	 * 返回设置通用配置
	 */
	CONIFG_RESP,
	/**
	 * 报警事件
	 */
	ALARM_EVENT,
	/**
	 * 图片列表信息
	 */
	PICTURE_LIST_INFO,
	/**
	 * 下载图片返回的命令
	 */
	DOWNLOAD_PICTURE_RESP,
	/**
	 * 视频列表信息
	 */
	VIDEO_LIST_INFO,
	/**
	 * 下载视频返回的命令
	 */
	DOWNLOAD_VIDEO_RESP,
	/**
	 * 添加摄像头命令成功返回命令
	 */
	ADD_CAMERA_RESP,
	/**
	 * 删除摄像机命令返回
	 */
	DELETE_CAMERA_RESP,
	/**
	 * 修改密码返回的命令
	 */
	MODIFY_PWD_RESP,
	/**
	 * 设置wifi信息返回的一些命令
	 */
	SET_WIFI_INFO_RESP,
	/**
	 * 修改摄像头命令
	 */
	MODIFY_CAMERA_RESP,
	/**
	 * 获取实时视频的size 和quality的命令的返回
	 */
	GET_LIVE_VIDEO_SIZE_QUALITY_RSP,
	/**
	 * 获取录像视频的size 和quality的命令的返回
	 */
	GET_RECORD_VIDEO_SIZE_QUALITY_RSP,
	/**
	 * 修改实时视频size 和 quality的命令的返回
	 */
	MODIFY_LIVE_VIDEO_QUALITY,
	/**
	 * 修改录像视频size 和 quality的命令的返回
	 */
	MODIFY_RECORD_VIDEO_QUALITY,
	/**
	 * 修改视频的size命令返回
	 */
	MODIFY_VIDEO_SIZE_RSP,
	/**
	 * 删除图片返回
	 */
	DELETE_PICTURE_RESP,
	/**
	 * 用户验证返回
	 */
	USER_PROVEN_RESP,
	/**
	 * 改变摄像头连接状态
	 */
	CAMERA_STATUS,
	/**
	 * 开始发送心跳包命令
	 */
	START_HEART,
	/**
	 * 启动摄像头呼叫
	 */
	CALL_MASTER,
	/**
	 * 请求摄像机版本信息命令
	 */
	GET_CAMERA_VERSION_RESP,
	/**
	 * 开始抓拍图片
	 */
	GET_CAMERA_SNAP_RESP,
	/**
	 * call hang up
	 */
	CALL_HANGUP,
	/**
	 * Manual Snap
	 */
	MANUAL_SNAP_RESP,
	/**
	 * watchcamer Tcp
	 */
	WATCH_CAMERA_TCP_RESP,
	/**
	 * watchcamer Udp
	 */
	WATCH_CAMERA_UDP_RESP,
	/**
	 * Manual record
	 */
	MANUAL_RECORD_RESP,
	/**
	 * got channel info
	 */
	CHANNEL_INFO,
	/**
	 * got video size info
	 */
	VIDEO_SIZE_INFO,
	/**
	 * got flight status info
	 */
	flight_status,



	/**
	 * 默认命令
	 */
	DEFAULTCMD;

	/**
	 * Maps the cmd text to a constant by exact, case-sensitive name; any unknown text falls back
	 * to DEFAULTCMD.
	 */
	public static CmdType getCmdType(String cmd) {
		try {
			return valueOf(cmd);
		} catch (IllegalArgumentException e) {
			return DEFAULTCMD;
		}
	}

}
