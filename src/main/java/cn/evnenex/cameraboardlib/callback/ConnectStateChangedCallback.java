/*
 * Tells a listener when the TCP connection opens or closes.
 */
package cn.evnenex.cameraboardlib.callback;

public interface ConnectStateChangedCallback {
    void tcpConnectSuccess();
    void tcpDisconnected();
}
