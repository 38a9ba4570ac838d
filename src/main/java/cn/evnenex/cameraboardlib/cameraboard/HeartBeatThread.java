/*
 * Sends a heartbeat every 2 seconds while connected, counts beats in the shared
 * CameraBoard.heartCount, and tells CameraBoard's handler once when too many build up. While
 * disconnected, it asks CameraBoard to reconnect unless the TCP thread is already running. The
 * loop ends when CameraBoard.stop or shouldKilled is set.
 */
package cn.evnenex.cameraboardlib.cameraboard;

import cn.evnenex.cameraboardlib.CameraBoard;
import cn.evnenex.cameraboardlib.net.TcpManager;
import cn.evnenex.cameraboardlib.util.DLog;
import cn.evnenex.cameraboardlib.utils.Constants;

public class HeartBeatThread extends Thread {
	private final String TAG = "HeartBeatThread";
	private static final int MAX_RETRY_NUM = 20;// 最大重试20次
	private static HeartBeatThread instance;
	private boolean isReportValid = true;

	private HeartBeatThread() {
	}

	private boolean shouldKilled = false;

	public static HeartBeatThread getInstance() {
		if (null == instance) {
			instance = new HeartBeatThread();
			instance.setPriority(Thread.NORM_PRIORITY);
		}
		return instance;
	}

	@Override
	public void run() {
		CameraBoard.heartCount = 0;
		shouldKilled = false;
		DLog.e(TAG, "开始心跳进程");
		while (!CameraBoard.stop && !shouldKilled) {

			if (CameraBoard.shareInstance().isConnected()) {
				CameraBoardCmd.getInstance().sendHeartBeat();
				// Reporting is re-armed whenever the count is below 4, so a later run of missed
				// beats can be reported again.
				if (CameraBoard.heartCount < 4) {
					isReportValid = true;
				}
				System.gc();

				// The timeout message is sent after more than 20 unanswered beats, about 40 seconds at 2
				// seconds per beat, and only once until reporting is re-enabled.
				if (CameraBoard.shareInstance().isConnected() && CameraBoard.heartCount > MAX_RETRY_NUM && isReportValid) {
					DLog.i(TAG, "多次心跳包没接收了..要停止");
					isReportValid = false;
					CameraBoard.shareInstance().getHandler()
							.sendEmptyMessage(Constants.HEARTBEAT_TIMEOUT);
				}
				// Incremented after the check, so with no reset the message goes out on the 22nd
				// beat, when the count read is 21.
				CameraBoard.heartCount++;
			} else {

				if (!TcpManager.sharedInstance().isTcpThreadRunning) {
					DLog.e(TAG, "reconnect camera....");
					CameraBoard.shareInstance().connect();
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
