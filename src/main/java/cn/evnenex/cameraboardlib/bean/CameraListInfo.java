package cn.evnenex.cameraboardlib.bean;

/**
 * The camera being watched: its id, password and video size as the watch commands send them.
 */
public class CameraListInfo {
    /**
     * Static slot for the camera picked for watching; it stays null until setCurrentCam stores
     * one.
     */
    public static CameraListInfo currentCam;

    private String id = "0";
    private String passWord = "";
    private int videoSize = 0;

    public static void setCurrentCam(CameraListInfo cam) {
        currentCam = cam;
    }

    public String getId() {
        return id;
    }

    public String getPassWord() {
        return passWord;
    }

    public int getVideoSize() {
        return videoSize;
    }
}
