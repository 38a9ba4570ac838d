/*
 * Holds a board address as an IP string, empty by default, and an int port.
 */
package cn.evnenex.cameraboardlib.bean;

public class McuInfo {
    private String ip = "";
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
