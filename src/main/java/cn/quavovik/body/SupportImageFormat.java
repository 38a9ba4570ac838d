/*
 * Integer codes naming two image layouts, NV21 and YV12.
 */
package cn.quavovik.body;

public class SupportImageFormat {
    public static final int NV21 = 1;
    public static final int YV12 = 2;
}
