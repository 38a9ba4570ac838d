package cn.evnenex.cameraboardlib.utils;

/**
 * DecodeManager only declares a field of this type.
 */
public class FrameHelper {
}
