/*
 * Drains the shared queue of parsed command maps on its own thread and turns each entry into a
 * message for CameraBoard's handler. The loop peeks at the head and picks a branch by the map's
 * cmd value through CmdType. It then sends a Message whose what code names the event and whose
 * Bundle holds the whole map under "data", and only after that removes the head. A START_HEART
 * entry starts HeartBeatThread instead of sending a message. The loop runs until CameraBoard.stop
 * is set.
 */
package cn.evnenex.cameraboardlib.cameraboard;

import android.os.Bundle;
import android.os.Message;

import cn.evnenex.cameraboardlib.CameraBoard;
import cn.evnenex.cameraboardlib.bean.CameraListInfo;
import cn.evnenex.cameraboardlib.util.DLog;
import cn.evnenex.cameraboardlib.utils.Constants;
import cn.evnenex.cameraboardlib.utils.ELog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.NoSuchElementException;

public class CmdRespondThread extends Thread {

	private String TAG = "CmdRespondThread";

	/**
	 * Shared queue of parsed commands; the head is only removed after its handler runs. ReceiveThread
	 * adds while this thread spins on it, so the queue is a concurrent one that this thread sees fill.
	 */
	public static ConcurrentLinkedDeque<HashMap<String, String>> cmdMaps = new ConcurrentLinkedDeque<HashMap<String, String>>();
	private HashMap<String, String> map;

	private static CmdRespondThread instance;

	private ArrayList<CameraListInfo> tempCams = new ArrayList<CameraListInfo>();

	private int dealy = 200;

	public static CmdRespondThread sharedInstance() {

		if (instance == null) {
			instance = new CmdRespondThread();
		}

		return instance;
	}

	private CmdRespondThread() {

	}

	@Override
	public void run() {
		// Clears the shared stop flag when the thread starts, so setting CameraBoard.stop later
		// ends both this loop and HeartBeatThread's loop.
		CameraBoard.stop = false;
		while (!CameraBoard.stop) {
			if (cmdMaps.size() > 0) {
				if (!cmdMaps.isEmpty()) {
					// avoid java.util.NoSuchElementException
					try {
						// Peeks rather than polls, so the entry stays queued until its case has
						// run.
						map = cmdMaps.peekFirst();
					} catch (NoSuchElementException e) {
						e.printStackTrace();
					}
				}
				if (map != null) {

					Bundle b = new Bundle();
					// The handler reads the whole map back from the "data" key.
					b.putSerializable("data", map);
					Message m = new Message();

					// 判断命令类型
					switch (CmdType.getCmdType(map.get("cmd"))) {
					case START_HEART:
						// Starts the heartbeat only if its thread is not already running; no
						// message is sent for this entry.
						if (!HeartBeatThread.getInstance().isAlive()) {
							HeartBeatThread.getInstance().start();
						}

						break;
					case WATCH_CAMERA_TCP_RESP:
						m.setData(b);

						// ret "1" means a wrong password (306) and "2" means too many viewers
						// (305); the handler gets the failure as it gets success (402).
						if (map.get("ret").equals("1")) {
							ELog.i(TAG, "口令错误");
							m.what = Constants.ACCESSPSWERRROR;
						} else if (map.get("ret").equals("2")) {
							m.what = Constants.CAMMAXRESTRICT;
							ELog.i(TAG, "同时连接达最大");
						} else {
							m.what = Constants.TCPVIDEOSOCKET;
						}
						CameraBoard.shareInstance().getHandler()
								.sendMessage(m);
						break;
					case WATCH_CAMERA_UDP_RESP:
						DLog.e(TAG, "发送视频命令： CmdRespondThread >> WATCH_CAMERA_UDP_RESP");
						m.setData(b);

						// Uses the same ret mapping as the TCP case; only the success code
						// differs.
						if (map.get("ret").equals("1")) {
							DLog.i(TAG, "口令错误");
							m.what = Constants.ACCESSPSWERRROR;
						} else if (map.get("ret").equals("2")) {
							m.what = Constants.CAMMAXRESTRICT;
							DLog.i(TAG, "同时连接达最大");
						} else {
							m.what = Constants.UDPVIDEOSOCKET;
						}
						CameraBoard.shareInstance().getHandler()
								.sendMessage(m);
						break;

					case CHANNEL_INFO:
						// Channel, video size and flight status replies are passed on unchanged,
						// each with its own what code.
						m.setData(b);
						m.what = Constants.CHANNEL_INFO;
						CameraBoard.shareInstance().getHandler().sendMessage(m);
						break;

					case VIDEO_SIZE_INFO:
						m.setData(b);
						m.what = Constants.VIDEO_SIZE_INFO;
						CameraBoard.shareInstance().getHandler().sendMessage(m);
						break;
					case flight_status:
						m.setData(b);

						m.what = Constants.FLIGHT_STATUS_INFO;
						CameraBoard.shareInstance().getHandler().sendMessage(m);

						break;

					default:
						break;
					}

					if (cmdMaps != null && cmdMaps.size() > 0) {
						if (!cmdMaps.isEmpty()) {
							try {
								// The head is removed only now, after its case has run.
								cmdMaps.removeFirst();
							} catch (NoSuchElementException e1) {
								e1.printStackTrace();
							}
						}
					}

				} else {
					Thread.yield();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
