/*
 * Screen-geometry helpers: point distances, direction angles, points a fixed distance along a
 * line, and scaled offsets from a centre value.
 */
package com.ralretia.gddrone.common.utils;

import android.graphics.Point;

public class MathUtils {


    public static int getLength(float start_x,float start_y,float end_x,float end_y){
        double distance = Math.sqrt(Math.pow(start_x - end_x, 2) + Math.pow(start_y - end_y, 2));
        return (int)distance;
    }

    public static Point getBorderPoint(Point from, Point to, int edge) {
        float radian = getRadian(from, to);
        return new Point(from.x + (int) (edge * Math.cos(radian)), from.y + (int) (edge * Math.sin(radian)));
    }

    /**
     * acos gives 0..π from dx alone; the sign flips when the destination has a smaller y, giving
     * -π..π; equal points give NaN.
     */
    public static float getRadian(Point source, Point destination) {
        float dx = destination.x - source.x;
        float dy = destination.y - source.y;
        float radian = (float) Math.acos(dx / (float) Math.sqrt(dx * dx + dy * dy));
        radian = radian * (destination.y < source.y ? -1 : 1);
        return radian;
    }

    /**
     * Measured back from the target and made absolute: (0,0) to (10,0) with edge 3 gives (7,0),
     * whereas the Point overload gives (3,0).
     */
    public static Point getBorderPoint(int from_x, int from_y,int to_x,int to_y, int edge) {
        Point to = new Point();
        float radian = MathUtils.getRadian(from_x,from_y,to_x,to_y);
        to.x =   (int)Math.abs(to_x - edge * Math.cos(radian));
        to.y =  (int)Math.abs(to_y - edge * Math.sin(radian));
        return to;
    }

    public static float getRadian(int from_x, int from_y,int to_x,int to_y) {
        float dx = to_x - from_x;
        float dy = to_y - from_y;
        float radian = (float) Math.acos(dx / (float) Math.sqrt(dx * dx + dy * dy));
        radian = radian * (to_y < from_y ? -1 : 1);
        return radian;
    }

    /**
     * Integer math, multiply before divide: current 150, middle 128, middle_p 100, up_p 50 gives
     * 22*100/50 = 44; up_p 0 throws ArithmeticException.
     */
    public static int  GetUpDown(int current, int up_p, int middle, int middle_p)
    {
        return Math.abs(current - middle) * middle_p / up_p;
    }


    public static int  GetLR(int current, int up_p, int middle, int middle_p)
    {
        return Math.abs(current - middle) * middle_p / up_p;
    }

}
