/*
 * Receives a camera board's video over UDP, answers its one-byte handshake, rebuilds each frame
 * from numbered packets and queues finished frames in VideoData.Videolist. A lazily created shared
 * instance owns a socket bound to Constants.LOCAL_UDP_SOCKET_IP_PORT. openUdpSocket creates it and
 * starts UdpThread, whose loop passes every non-handshake datagram to packageVideo, which calls
 * packageToRealVideo once all packets of a frame have arrived. Partial frames wait in the static
 * vMap, and after a loss a new frame is accepted only if its packet's byte 32 is 39.
 * closeUdpSocket stops the receiver by clearing its flag and closing the socket, while udpSendData
 * sends through a separate control socket.
 */
package cn.evnenex.cameraboardlib.net;

import android.os.Environment;
import android.util.Log;

import cn.evnenex.cameraboardlib.bean.Vdata;
import cn.evnenex.cameraboardlib.bean.VideoData;
import cn.evnenex.cameraboardlib.callback.VideoListener;
import cn.evnenex.cameraboardlib.cameraboard.CameraBoardCmd;
import cn.evnenex.cameraboardlib.util.DLog;
import cn.evnenex.cameraboardlib.utils.Constants;
import cn.evnenex.cameraboardlib.utils.ELog;
import cn.evnenex.cameraboardlib.utils.FormatTransfer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class UdpSocket {

	private static final byte CMD_JOIN_DATA_CHANNEL = 2;
	private static final int SCHEDULEVALUE = 100;
	private static final byte CMD_GET_UDP_ADDR = 9;
	/**
	 * Frames under assembly, keyed by frame sequence; an entry is removed when its frame is handed
	 * on or dropped, so a non-empty map at a frame change means the previous frame never
	 * completed.
	 */
	public static HashMap<Long, Vdata> vMap = new HashMap<Long, Vdata>();
	/**丢包 key=IPACK value 已接收数据*/
	public static TreeMap<Integer, Set> dropVideoMap = new TreeMap<Integer, Set>();
	private static boolean isSendModify = false;

	String camMcuIp;
	int camMcuPort;
	boolean isLostData;
	private static final byte CMD_SEND_DATA = 3;
	private static final int UDP_BUF_LENGTH = 1024+12;// 12字节包头 + 1024字节数据
	private CameraBoardCmd cameraBoardCmd;
	private static String TAG = "UdpSocket";
	private static UdpSocket instance;
	private UdpThread udpReciverThread;
	private byte[] tempVideoArray = new byte[12];
	/**
	 * Sequence of the frame now being received; set to -1 after an out-of-order packet so the next
	 * packet is treated as a frame change.
	 */
	private long tempPackageVerify;
	InetAddress localInetAddr;
	public String localIp;
	public int localIpInt;
	byte[] localIpv4Byte;
	byte[] localportByte;
	public int localPort = 0;
	public DatagramSocket dsSend = null;

	public DatagramSocket ctrlDatagramSocket = null;

	private int videoSize = 0;
	private boolean isUdpRecive = false;

	private int channelId;
	public  byte[] natinfo;
	InetAddress p2pInetAddress;
	int p2pPort;
	long startTime;

	DatagramPacket dpSend = null;
	byte[] senData = null;
	/**
	 * Reply byte for the handshake; 49 equals the 0x31 value the receiver tests for.
	 */
	private byte num = 49;
	private static Timer timer = null;
	static TimerTask mTimerTask = null;
	public String natAddress;
	public int natPort;
	private int tempNatPort = 0;
	public boolean isSaimMen = false;
	int changFlag = 0;
	int changRate = 0;
	int rate = 0;
	int rateTemp = 0;
	public int rateLast = 0;
	int sendOneCount = 0;
	// 发送飞控数据
	DatagramPacket dpFlyData = null;
	byte[] flyDataBuf = new byte[1024];
	private VideoListener mVideoListener;
	private boolean isP2pSuccess = false;
	private int noVideoInt = 0;
	private boolean isNoVideoListen = false;

	/**
	 * Creates the single instance on first call; every caller then shares its sockets, flags and
	 * buffers.
	 */
	public static UdpSocket getInstance() {
		if (instance == null) {
			instance = new UdpSocket();
		}
		return instance;
	}

	/**
	 * 开启打开udp服务线程
	 */
	public void openUdpSocket() {
		DLog.d(TAG, "打开UDP服务器");
		/** 创建用于发送P2p的Socket **/
		try {
			if (dsSend == null) {
				dsSend = new DatagramSocket(Constants.LOCAL_UDP_SOCKET_IP_PORT);
			}
			InetAddress ia = dsSend.getLocalAddress();
			Log.e(TAG, "HostName: " + ia.toString());
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// closeUdpSocket nulls this field, so reopening after a close builds a fresh thread rather
		// than reusing the finished one.
		if (udpReciverThread == null) {
			udpReciverThread = new UdpThread();
		}
		// Discards partial frames left from an earlier session so their sequences cannot collide
		// with new ones.
		vMap.clear();
		if (!udpReciverThread.isAlive()) {
			DLog.e(TAG, "启动UDP服务器");
			udpReciverThread.start();
		}

	}
	/**
	 * Runs listenVideo every SCHEDULEVALUE (100) ms from now; each call replaces the static timer
	 * and task, so closeTimer cancels only the latest pair.
	 */
	public void  openVideoListenTimer(){
		mTimerTask=new TimerTask() {
			@Override
			public void run() {

				listenVideo();

			}
		};
		timer=new Timer();
		timer.scheduleAtFixedRate(mTimerTask, new Date(), SCHEDULEVALUE); //每100毫秒扫一次
	}

	/**
	 * 停止定时器
	 */
	public static void closeTimer() {

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}

	}

	/**
	 * 包装视频数据
	 * 
	 * @param udpBody
	 */
	public void packageVideo(byte[] udpBody) {
		// Counts received bytes including the 12-byte header.
		rateTemp += udpBody.length;
		byte[] lFrameseq = new byte[4];
		// Header bytes 4–7 go into the last four of eight bytes whose first four are zero, and
		// that value becomes the frame sequence keying vMap.
		System.arraycopy(udpBody, 4, lFrameseq, 0, 4);
		byte[] bFrameSeq = new byte[8];
		for (int i = 0; i < 8; i++) {
			if (i < 4) {
				bFrameSeq[i] = 0;
			} else {
				bFrameSeq[i] = lFrameseq[i - 4];
			}
		}
		long longframeSeq = FormatTransfer.bEndianBytesToLong(bFrameSeq,
				0);
		FormatTransfer.lBytesToInt(lFrameseq);
		byte[] bTotalPackageNo = new byte[4];
		// Bytes 8–9 hold the frame's packet count and bytes 10–11 this packet's index, each placed
		// at positions 2–3 with zeros in front.
		System.arraycopy(udpBody, 8, bTotalPackageNo, 2, 2);

		int allpack = FormatTransfer.hBytesToInt(bTotalPackageNo);
		byte[] bPackageNo = new byte[8];
		System.arraycopy(udpBody, 10, bPackageNo, 2, 2);
		int iPackageNo = FormatTransfer.hBytesToInt(bPackageNo);
		Log.e(TAG, "帧序号:" + longframeSeq + " 该帧总包数:" + allpack
				+ " 包序号:" + iPackageNo);

		if (tempPackageVerify != longframeSeq) {
			//  当前接受帧变化后，判断上一帧是否丢包,如果有丢包则制空丢包缓冲区
			if (vMap.size()>0) {
				DLog.i(TAG, "上一帧出现丢包");
				vMap.clear();
				isLostData = true;
			}
			if (isLostData) {
			//  出现丢包后只接受i帧
				if (udpBody.length < 33) {
					return;
				}
				if (udpBody[32] != 39) {
					DLog.i(TAG, "非i帧，返回 <<");
					return;
				}
				isLostData = false;
			}

			tempPackageVerify = longframeSeq;
			// Only the first packet of a new sequence allocates the frame buffer, one 1024-byte
			// slot per packet, e.g. 5 packets give 5120 bytes.
			if (vMap.get(longframeSeq) == null) {

				Vdata vdata = new Vdata();
				byte[] lVideo = new byte[allpack * 1024];
				vdata.setMcuData(lVideo);
				vdata.totalPackage = allpack;
				vMap.put(longframeSeq, vdata);

			}

		}

		try {
			// 收完一帧视频，数据还原封装到Data
			Vdata vdata = vMap.get(longframeSeq);
			// 进行验证包顺序
			if (vdata.reciverPackeNum != iPackageNo) {// 如果当前帧 收到的包个数与应该收到的个数不一致
				Log.e(TAG, "package error,iPackCurrent:"
						+ iPackageNo + " iPackCurrentShould:"
						+ vdata.reciverPackeNum);
				isLostData = true;//  出现丢包将接收帧制空，下一帧需接受i帧才能处理
				vMap.remove(longframeSeq);
				tempPackageVerify = -1L;
				return;
			} else {

			// The payload after the 12-byte header goes into slot iPackageNo; the 1036-byte
			// receive buffer limits it to 1024 bytes, so it fits its slot.
			System.arraycopy(udpBody, 12, vdata.getMcuData(),
					iPackageNo * 1024, udpBody.length - 12);

			vdata.reciverPackeNum += 1;
			vdata.recivePackeLen += udpBody.length - 12;

			}
			// With allpack 3, the frame is complete after packets 0, 1 and 2.
			if (vdata.reciverPackeNum == allpack) {
				packageToRealVideo(longframeSeq);
			}


		}
		catch (ArrayIndexOutOfBoundsException e) {
			return;
		}
		catch (NullPointerException e) {

			// Reached when a packet's sequence has no entry, e.g. a late packet for a frame
			// packageToRealVideo already removed.
			ELog.i(TAG, "接收的空信息");

			return;
		}


	}

	/**
	 * 拷贝包装好的视频给VideoData
	 */

	private void packageToRealVideo(long longframeSeq) {
		Vdata vdata = vMap.get(longframeSeq);
		byte[] datalenBuff = new byte[4];
		// The rebuilt buffer starts with a 4-byte length; byte 4 is a type, the payload of
		// datalen-5 bytes starts at byte 9 and bytes 11–14 hold the timestamp. For datalen 105,
		// 100 bytes are copied from offset 9.
		System.arraycopy(vdata.getMcuData(), 0, datalenBuff, 0, 4);
		int datalen = FormatTransfer.hBytesToInt(datalenBuff);
		ELog.i(TAG, "packageToRealVideo datalen =" +datalen);
		byte[] videoOrg = vdata.getMcuData();
		byte[] videoData = null;
		// The payload is allocated only when it fits in the buffer after offset 9.
		if (datalen > 5 && datalen - 5 <= videoOrg.length - 9)

		{
			videoData = new byte[datalen - 5];
		}
		if (videoOrg[4] == 0x03) {
				byte[] tempTs = new byte[4];
			if (datalen > 5 && videoData == null) {
				ELog.i(TAG, "拷频数据错误。");
				vMap.remove(longframeSeq);
				return;
			}
			try {
				System.arraycopy(videoOrg, 9, videoData, 0, datalen - 5);
				System.arraycopy(videoOrg, 11, tempTs, 0,tempTs.length);
				vdata.timeStamp = FormatTransfer.hBytesToInt(tempTs);
			} catch (ArrayIndexOutOfBoundsException e) {
				ELog.i(TAG, "拷频数据错误。");
				vMap.remove(longframeSeq);
				e.printStackTrace();

				return;
			}
			// Only payloads whose first byte is 0 are queued.
			if (null != videoData && videoData[0] == 0) {// 说明是真实的视频流
                Log.i(TAG,"收到视频:"+videoData);

				// 判断I帧并控制缓冲池大小
				if (VideoData.Videolist.size()>100){
					VideoData.Videolist.clear();
				}
				if (VideoData.Videolist.size() > 5) {
					if (videoData[11] == 0x27) {// 如果在这之前缓冲区出现i帧 清空里面所有的数据，只放这一个新i帧进去，
						VideoData.Videolist.clear();
					}
				}
				// Only the single byte at payload index 6 is kept.
				videoSize = videoData[6];// 发现俩个byte[VideoSize]的位置是固定的，读取一张图片大小
				vdata.setVideoData(videoData);

				VideoData.Videolist.add(vdata);

				vMap.remove(longframeSeq);
				Log.e(TAG, "vMapSize:" + vMap.size());
			}

		}

	}

	/**
	 * 用来进行UDP接收数据的线程
	 */
	class UdpThread extends Thread {// 用于接收H264视频流

		@Override
		public void run() {
			super.run();
			isUdpRecive = true;
			// A receiver that closeUdpSocket has let go of stops, so one thread reads the socket.
			while (isUdpRecive && udpReciverThread == this) {

				byte[] udpBuf = new byte[UDP_BUF_LENGTH];// 视频包固定长度1036个字节，格式如下4个0.8字节帧序号.10总包数
														// 2包序号.
				DatagramPacket dpReceive = new DatagramPacket(udpBuf,
						udpBuf.length);

				try {
					// Without a socket this thread asks openUdpSocket to create one and then ends.
					if (dsSend == null) {
						openUdpSocket();
						return;
					}
					dsSend.receive(dpReceive);

				} catch (IOException e) {
					// Timeouts and the closed-socket error both land here; the loop then rechecks
					// its flag, which is how closeUdpSocket ends it.
					ELog.e(TAG, "udp超时了");
					e.printStackTrace();
					continue;
				}
				int getlen = dpReceive.getLength();
				// The last sender is remembered so the handshake reply goes back to it.
				p2pInetAddress= dpReceive.getAddress();
				p2pPort = dpReceive.getPort();
				noVideoInt = 0;///视频开始发送
				if (dpReceive.getLength() == 1 && udpBuf[0] == 0x31) {
					ELog.i(TAG, "接收到摄像头发来的1,p2p成功");

					changRate = 360 * 1024;
					sendOneCount++;
					// Every third handshake byte goes unanswered and resets the count: the 1st and
					// 2nd get a reply, the 3rd does not, the 4th does.
					if (sendOneCount >= 3) {
						sendOneCount = 0;
						continue;
					}
					ELog.i(TAG, "补发1了..."); // 摄像头默认发来几个1,区别第一次
					isP2pSuccess =true;
					byte[] p2pResponse = { num };
					try {

						dpSend = new DatagramPacket(p2pResponse,1, p2pInetAddress, p2pPort);


						dsSend.send(dpSend);

					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}else {
					ELog.d(TAG, "接收到数据"+dpReceive.getLength() );
					byte[] temps = dpReceive.getData();

					// getData returns the whole 1036-byte buffer, so only the received length is
					// copied before parsing.
					byte[] videoByte = new byte[getlen];
					System.arraycopy(temps, 0, videoByte, 0, getlen);
					packageVideo(videoByte);

				}
			}

		}
	}

	/**
	 * 关闭UDP数据发送线程
	 */
	public void closeUdpSocket() {
		DLog.e(TAG, "closeUdpSocket 关闭UDP服务器");
		isUdpRecive = false;
		// Kept so the old thread can still be joined after the field is cleared.
		UdpThread receiver = udpReciverThread;
		if (udpReciverThread != null) {
			udpReciverThread.interrupt();

		}
		udpReciverThread = null;
		// Closing the socket ends the receive the thread is blocked in, so it sees the flag; the
		// port is free once that thread has left the receive, so it is waited for.
		if (dsSend != null) {
			dsSend.close();
			dsSend = null;
		}
		if (receiver != null) {
			try {
				// Blocks the caller for at most one second; if the thread has not left the receive
				// by then, the close goes on anyway.
				receiver.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		VideoData.clear();
	}

	/**
	 * 根据丢包缓冲区数据重组返回给主线程播放
	 */
	public void listenVideo() {
		
		DLog.i(TAG, "丢包:" + dropVideoMap.size());
		// Any exception, such as no vMap entry for the first key, is swallowed so the timer task
		// is not cancelled.
		try {
			if (dropVideoMap.size() > 0) {
				if ((float) (dropVideoMap.get(dropVideoMap.firstKey())
						.size() / vMap.get(dropVideoMap.firstKey()).totalPackage) > 0.1) {// 比例超过百分之十则丢弃当前帧，否则重组播放
					dropVideoMap.remove(dropVideoMap.firstKey());
					vMap.remove(dropVideoMap.firstKey());
				} else {
					packageToRealVideo(dropVideoMap.firstKey());
				}
			}
		} catch (Exception e) {
		}
	}

	public int mFramCount = 0;
	public String getSDPath() {
		return Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

	}
	/**
	 * 将H264文件写入SD卡
	 *
	 */
	public void writeH264FileForTest(Vdata vdata, int datalen) {
		// Copies datalen-12 bytes starting at offset 16, e.g. datalen 112 gives the 100 bytes from
		// offset 16 to 115.
		int h264FrameLen = datalen+4-16;
		byte[] tempByte = new byte[h264FrameLen];
		System.arraycopy(vdata.getMcuData(), 16, tempByte, 0, h264FrameLen);
		mFramCount++;
		String dir = getSDPath() + "/GDDrone";
		String fileName = dir + "/h264test.h264";
		ELog.i(TAG, "fileName:" + fileName);
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Opened in append mode, so each call adds one frame to the end of the same file; if the
		// directory is missing, the open fails and only a stack trace is printed.
		try (FileOutputStream outputStream = new FileOutputStream(file, true)) {
			outputStream.write(tempByte);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	public boolean udpSendData(InetAddress localInetAddr, byte[] data) {
		if(localInetAddr == null) return false;
		Log.d(TAG, "localInetAddr:" + localInetAddr.getHostAddress());
		// The control socket is created once, bound to the same port number it sends to, and kept
		// for later calls.
		if (ctrlDatagramSocket == null) {
			try {
				ctrlDatagramSocket = new DatagramSocket(Constants.RECEV_SOCKET_IP_PORT);
			} catch (SocketException e) {
				e.printStackTrace();
				return false;
			}
		}
		Log.d(TAG, "ip:" + localInetAddr.toString()+ " port:"+ Constants.RECEV_SOCKET_IP_PORT);
		// The packet object is reused; setAddress and setData replace its target and contents on
		// every call, so flyDataBuf is only its initial buffer.
		if(dpFlyData == null) dpFlyData = new DatagramPacket(flyDataBuf, flyDataBuf.length,
				localInetAddr, Constants.RECEV_SOCKET_IP_PORT);
		dpFlyData.setAddress(localInetAddr);
		dpFlyData.setData(data);
		try {
			ctrlDatagramSocket.send(dpFlyData);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Decodes the sent bytes with the platform default charset just for the log.
		Log.d(TAG, "udpSendFlyData："+new String(data));

		return  true;
	}

	}
