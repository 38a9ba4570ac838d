/*
 * Maps drawing done at a fixed design size onto the actual display size, either by scaling a
 * Canvas or by building a Matrix, both reading pixel sizes from the context's display metrics.
 */
package com.ralretia.gddrone.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

public class MatrixUtil {
    /**
     * Scales the canvas from the standard size to the screen size and centers it.
     */
    public static void adaptScreen(Context context,Canvas canvas,int standardWidth,int standardHeight){
        int width = MatrixUtil.getWidthPixels(context);
        int height = MatrixUtil.getHeightPixels(context);

        // Each axis is scaled on its own, so the aspect ratio is not kept, e.g. an 800x480 design
        // on a 1920x1080 display gives 2.4 by 2.25.
        float scaleX = (float)width/standardWidth;
        float scaleY = (float)height/standardHeight;

        canvas.translate((width - (standardWidth * scaleX)) /2, (height - (standardHeight * scaleY)) /2);
        canvas.scale(scaleX, scaleY);
    }

    public static Matrix adaptWidthAndHeightScreen(Context context, int width, int height){
        // A null context returns null rather than a matrix, so callers must check it.
        if(context == null){
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float)MatrixUtil.getWidthPixels(context)/width,(float)MatrixUtil.getHeightPixels(context)/height);
        return matrix;
    }

    public static int getWidthPixels(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getHeightPixels(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }



}
