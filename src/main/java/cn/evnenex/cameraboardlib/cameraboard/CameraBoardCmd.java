/*
 * Builds text commands for the camera board and sends them as length-prefixed frames. Each public
 * command method puts together an array of <key=value> tags, starting with the client marker and a
 * cmd tag, and passes it to sendCmd, which joins, frames and writes it to MainSocket on a new
 * thread. udpFlightStrCmd goes through sendUdpCmd instead and writes to UdpSocket. The user id,
 * the MCU address and the static CameraListInfo.currentCam fill the shared fields, so they must be
 * set before the commands that read them are called. sendHeartBeat is the only method that writes
 * on the caller's thread.
 */
package cn.evnenex.cameraboardlib.cameraboard;

import android.util.Log;

import cn.evnenex.cameraboardlib.bean.CameraListInfo;
import cn.evnenex.cameraboardlib.bean.McuInfo;
import cn.evnenex.cameraboardlib.bean.UserInfo;
import cn.evnenex.cameraboardlib.net.MainSocket;
import cn.evnenex.cameraboardlib.net.UdpSocket;
import cn.evnenex.cameraboardlib.utils.ELog;
import cn.evnenex.cameraboardlib.utils.FormatTransfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public class CameraBoardCmd{

    private static final String TAG = "CameraBoardCmd";

    /**
     * Process-wide instance, created by getInstance on first use and shared by all callers after
     * that.
     */
    private static CameraBoardCmd instance;

    public static CameraBoardCmd getInstance() {
        if(instance == null){
            instance = new CameraBoardCmd();
        }
        return instance;
    }

    /**
     * Session data read while commands are built: userInfo fills the userid tag, and mMcuInfo
     * fills the mcuip and mcuport tags of modifyCamera.
     */
    public UserInfo userInfo = new UserInfo();
    public McuInfo mMcuInfo = new McuInfo();
    public McuInfo mMcuInfo1 = new McuInfo();
    public McuInfo mMcuInfo2 = new McuInfo();
    public McuInfo mMcuInfo3 = new McuInfo();


    /**
     * 日志中隐藏密码
     */
    private static String hidePassword(String str) {
        // Replaces everything between "<password=" and the next ">" with ***, so
        // "<password=abc><x=1>" becomes "<password=***><x=1>" and other tags are kept as they are.
        return str.replaceAll("<password=[^>]*>", "<password=***>");
    }

    /**
     * Joins the tags, frames them and writes the frame to the main TCP socket on a new thread.
     * Each call starts its own thread, so this code does not order two calls made back to back. An
     * IOException is only printed and never reaches the caller.
     */
    public void sendCmd(final String[] strs){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    String str = "";
                    // Tags are joined with no separator, because each tag carries its own angle
                    // brackets.
                    for (int i = 0;i<strs.length;i++){
                        str+=strs[i];
                    }
                    ELog.i(TAG, MainSocket.getInstance().getInetAddress()+"  port: "+ MainSocket.getInstance().getPort());
                    ELog.i(TAG,"cmd:"+hidePassword(str));
                    // Encoded with the platform's default charset.
                    byte[] data = str.getBytes();
                    //数据总长度
                    byte[] headLength = FormatTransfer.toHH(data.length+1+4);
                    //数据长度
                    byte[] length = FormatTransfer.toHH(data.length+1);

                    baos.write(headLength);
                    baos.write(length);
                    baos.write(data);
                    // Terminating zero byte, already counted in both length fields.
                    baos.write(0);
                    MainSocket.sendData(baos.toByteArray());
                    Log.e(TAG, "tcpSendFlyData:" + hidePassword(new String(baos.toByteArray())));

                    ELog.i(TAG,"发送成功...");
                    // After each successful send, the main socket's timeout is set to 10 seconds.
                    MainSocket.getInstance().setSoTimeout(10*1000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Wraps a flight command string in a FLIGHT_CMD tag and sends it over TCP. cmdStr is inserted
     * as it is.
     */
    public void flightStrCmd(String cmdStr){
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=FLIGHT_CMD>",
                "<flightcmd="+cmdStr+">"
        };
        sendCmd(strs);
    }


    /**
     * Asks the board to change a camera's video size. The camera id, password and size come from
     * cam, the MCU address comes from mMcuInfo, and the quality tag is always sent as 2.
     */
    public void modifyCamera(CameraListInfo cam, int channelId) {
        ELog.i(TAG,"发送修改视频命令");
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=MODIFY_VIDEO_SIZE>",
                "<userid=" + userInfo.getUserId()
                        + ">",
                "<cameraid=" + cam.getId() + ">",
                "<password=" + cam.getPassWord() + ">",
                "<mcuip=" + mMcuInfo.getIp() + ">",
                "<mcuport=" + mMcuInfo.getPort() + ">",
                "<channelid=" + channelId + ">",
                "<videosize=" + cam.getVideoSize() + ">",
                "<quality=" + 2 + ">"};

        ELog.i(TAG,"...");
        sendCmd(strs);
    }


    /**
     * Stops watching the given camera. The overload below does the same for
     * CameraListInfo.currentCam, which must be non-null.
     */
    public void stopWatchCamer(CameraListInfo cam) {
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=STOP_WATCH_CAMERA>",
                "<userid=" + userInfo.getUserId()
                        + ">",
                "<cameraid=" + cam.getId() + ">",
                "<password=" + cam.getPassWord() + ">",};
        sendCmd(strs);

    }

    public void stopWatchCamer() {
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=STOP_WATCH_CAMERA>",
                "<userid=" + userInfo.getUserId()
                        + ">",
                "<cameraid="
                        + CameraListInfo.currentCam.getId() + ">",
                "<password="
                        + CameraListInfo.currentCam.getPassWord() + ">",};
        sendCmd(strs);

    }


    /**
     * Requests video over TCP for CameraListInfo.currentCam. The resolution tag is fixed at 8, and
     * the video size comes from the camera.
     */
    public void watchCameraTcp() {
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=WATCH_CAMERA_TCP>",
                "<userid=" + userInfo.getUserId()
                        + ">",
                "<cameraid="
                        + CameraListInfo.currentCam.getId() + ">",
                "<password="
                        + CameraListInfo.currentCam.getPassWord() + ">",
                "<resolution=" + 8 + ">","<videosize=" + CameraListInfo.currentCam.getVideoSize() + ">",
        };
        sendCmd(strs);
    }


    /**
     * Requests video over UDP for the current camera, passing localIp and port in the localip and
     * localport tags.
     */
    public void watchCameraUdp(String localIp, int port) {
        Log.d(TAG, "watchCameraUdp....");
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=WATCH_CAMERA_UDP>",
                "<userid=" + userInfo.getUserId()
                        + ">",
                "<cameraid="
                        + CameraListInfo.currentCam.getId() + ">",
                "<password="
                        + CameraListInfo.currentCam.getPassWord() + ">",
                "<localip=" + localIp + ">",
                "<localport=" + port + ">"};
        Log.e(TAG, "watchCameraUdp: "+strs );
        sendCmd(strs);

    }

    /**
     * 修改无线信道channal cmd
     */
    public void modifyWifiChannel(int num) {
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=MODIFY_CHANNEL_CMD>",
                "<channal=" + num + ">"};
        sendCmd(strs);
    }

    /**
     * 得到无线信道channel
     */

    public void getCurrentWifiChannel() {
        // Carries only the client marker and the cmd tag.
        String[] strs = {"<xns=XNS_CLIENT>", "<cmd=GET_CHANNEL_CMD>"};
        sendCmd(strs);
    }


    /**
     * 修改视频大小
     */

    public void modifyVideoSize(int videoSize) {
        // Unlike modifyCamera, carries only the size, with no camera, user or MCU fields.
        String[] strs = {"<xns=XNS_CLIENT>",
                "<cmd=MODIFY_VIDEO_SIZE>",
                "<videosize=" + videoSize + ">"};
        sendCmd(strs);
    }

    /**
     * 获取当前视频size
     */

    public void getCurrentVideoSize() {
        String[] strs = {"<xns=XNS_CLIENT>", "<cmd=GET_VIDEO_SIZE>"};
        sendCmd(strs);
    }


    /**
     * set camera rotate cmd
     */

    public void setVideoRotate(int vFlip) {
        // Reads CameraListInfo.currentCam, so it must be set first; vFlip is sent unchanged.
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=SET_VIDEO_ROTATE>",
                "<userid=" + userInfo.getUserId()
                        + ">",
                "<cameraid="
                        + CameraListInfo.currentCam.getId() + ">",
                "<vflip=" + vFlip + ">"};
        sendCmd(strs);
    }

    /**
     * 设置720P
     */

    public void set720P(int r) {
        // Reads CameraListInfo.currentCam. r is sent unchanged as the is720p value.
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=SET_720P>",
                "<userid=" + userInfo.getUserId()
                        + ">",
                "<cameraid="
                        + CameraListInfo.currentCam.getId() + ">",
                "<is720p=" + r + ">"};
        sendCmd(strs);
    }


    /**
     * 发送心跳包  send beat
     */


    public void sendHeartBeat() {
        // Sends a minimal frame: an outer length of 1 followed by one zero byte, with no inner
        // length field and no text. It runs on the calling thread, not on a new one.
        byte[] headLength = FormatTransfer.toHH(1);
        // One extra byte holds the zero that the length of 1 counts.
        byte[] temp = new byte[headLength.length + 1];
        System.arraycopy(headLength, 0, temp, 0, headLength.length);
        temp[headLength.length] = 0;
        MainSocket.getInstance();
        MainSocket.sendData(temp);
    }

    /**
     * 设置设备密码
     */

    public void setDeviceConfig(String password) {

        // The send log masks this password through hidePassword.
        String[] strs = {"<xns=XNS_CLIENT>",
                "<cmd=CONIFG>",
                "<password=" + password + ">"};
        sendCmd(strs);
    }


    /**
     * set timeZone
     */
    public void setTimeZone(long time, int timeZone) {
        // time and timeZone are written as decimal text, exactly as passed.
        String[] strs = {"<xns=XNS_CLIENT>",
                "<cmd=SET_CAMERA_TIME_ZONE>",
                "<time=" + time + ">",
                "<timezone=" + timeZone + ">",
        };
        sendCmd(strs);

    }


    /**
     * Uses the same tags as flightStrCmd, but sends them as a UDP datagram to inetAddr instead of
     * over the TCP socket.
     */
    public void udpFlightStrCmd(String cmdStr, InetAddress inetAddr) {
        String[] strs = {
                "<xns=XNS_CLIENT>",
                "<cmd=FLIGHT_CMD>",
                "<flightcmd=" + cmdStr + ">"
        };
        sendUdpCmd(strs, inetAddr);

    }


    /**
     * Uses the same framing as sendCmd on its own thread, but leaves the socket timeout unchanged.
     */
    private void sendUdpCmd(final String[] strs, final InetAddress localInetAddr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    String str = "";
                    for (int i = 0; i < strs.length; i++) {
                        str += strs[i];
                    }
                    ELog.i(TAG, "cmd:" + str);
                    byte[] data = str.getBytes();
                    byte[] headLength = FormatTransfer.toHH(data.length + 1 + 4);
                    byte[] length = FormatTransfer.toHH(data.length + 1);
                    baos.write(headLength);
                    baos.write(length);
                    baos.write(data);
                    baos.write(0);
                    UdpSocket.getInstance().udpSendData(localInetAddr, baos.toByteArray());
                    ELog.i(TAG, "发送成功...");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
