/*
 * Declares an empty public class with no fields or methods.
 */
package cn.evnenex.cameraboardlib.net;

public class UdpManager {
}
