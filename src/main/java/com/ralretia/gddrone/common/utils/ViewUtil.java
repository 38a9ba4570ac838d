/*
 * Replaces a view's layout parameters with new ones sized and offset as requested, choosing the
 * LayoutParams subclass that matches the view's parent. Each static method tests the parent
 * against LinearLayout, then RelativeLayout, then FrameLayout, and builds fresh parameters of that
 * type. Earlier margins, weights or rules on the view are therefore discarded, not merged. If the
 * parent is none of those three, or the view has no parent, the view is left untouched.
 */
package com.ralretia.gddrone.common.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewUtil
{
    /**
     * 设置view的位置和大小
     * @param view
     * @param l
     * @param t
     * @param w
     * @param h
     */
    public static void setViewSizeAndPosition(View view, int l, int t, int w, int h)
    {
        // isInstance also matches subclasses of each layout, and a null parent matches none of the
        // three branches, so nothing is set in that case.
        if (LinearLayout.class.isInstance(view.getParent()))
        {
            // w and h go straight into the constructor, so they may be pixel sizes or the
            // MATCH_PARENT and WRAP_CONTENT constants. l and t become the left and top margins,
            // and the right and bottom margins stay zero.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(w, h);
            layout.leftMargin = l;
            layout.topMargin = t;
            view.setLayoutParams(layout);
        }
        else if (RelativeLayout.class.isInstance(view.getParent()))
        {
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(w, h);
            layout.leftMargin = l;
            layout.topMargin = t;
            view.setLayoutParams(layout);
        }
        else if (FrameLayout.class.isInstance(view.getParent()))
        {
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(w, h);
            layout.leftMargin = l;
            layout.topMargin = t;
            view.setLayoutParams(layout);
        }
    }

    /**
     * 设置view的大小
     * @param view
     * @param w
     * @param h
     */
    public static void setViewSize(View view, int w, int h)
    {
        // Only width and height are set here; because the parameters are new, any margins the view
        // had before are reset to zero.
        if (LinearLayout.class.isInstance(view.getParent()))
        {
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(w, h);
            view.setLayoutParams(layout);
        }
        else if (RelativeLayout.class.isInstance(view.getParent()))
        {
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(w, h);
            view.setLayoutParams(layout);
        }
        else if (FrameLayout.class.isInstance(view.getParent()))
        {
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(w, h);
            view.setLayoutParams(layout);
        }
    }

    /**
     * 设置view的大小和外边距
     * @param view
     * @param w
     * @param h
     * @param marginLeft
     * @param marginTop
     * @param marginRight
     * @param marginBottom
     */
    public static void setViewSizeAndMargin(View view, int w, int h, int marginLeft, int marginTop, int marginRight, int marginBottom)
    {
        if (LinearLayout.class.isInstance(view.getParent()))
        {
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(w, h);
            // setMargins writes all four margins at once in pixels; for example, (8, 4, 8, 0)
            // leaves 8 px on either side, 4 above and none below.
            layout.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            view.setLayoutParams(layout);
        }
        else if (RelativeLayout.class.isInstance(view.getParent()))
        {
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(w, h);
            layout.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            view.setLayoutParams(layout);
        }
        else if (FrameLayout.class.isInstance(view.getParent()))
        {
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(w, h);
            layout.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            view.setLayoutParams(layout);
        }
    }

    /**
     * 根据模板view的位置，计算相对底部的位置
     * @param model
     * @param bottom
     * @param children
     */
    public static void setViewPosition(View model, int bottom, View... children)
    {
        // getWidth and getHeight return the model's current laid-out size, which is zero before
        // the first layout pass. The model and all children must already have been laid out for
        // the result to be meaningful.
        int childW = model.getWidth();
        int childH = model.getHeight();
        if (LinearLayout.class.isInstance(model.getParent()))
        {
            int h = 0;
            // Sums the current heights of every view passed in; with no children the sum is zero
            // and the margin equals bottom alone.
            for (int i = 0; i < children.length; i++)
            {
                View v = children[i];
                h += v.getHeight();
            }
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(childW, childH);
            // The model keeps its own size and gets a bottom margin equal to the stacked children
            // plus the extra offset, with its other margins reset to zero. For example, children
            // 40 and 60 high with bottom 10 give bottomMargin 110.
            layout.bottomMargin = h + bottom;
            model.setLayoutParams(layout);
        }
        else if (RelativeLayout.class.isInstance(model.getParent()))
        {
            int h = 0;
            for (int i = 0; i < children.length; i++)
            {
                View v = children[i];
                h += v.getHeight();
            }

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(childW, childH);
            layout.bottomMargin = h + bottom;
            model.setLayoutParams(layout);
        }
        else if (FrameLayout.class.isInstance(model.getParent()))
        {
            int h = 0;
            for (int i = 0; i < children.length; i++)
            {
                View v = children[i];
                h += v.getHeight();
            }

            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(childW, childH);
            layout.bottomMargin = h + bottom;
            model.setLayoutParams(layout);
        }
    }

    public void moveUp(View v)
    {
        ViewGroup parent = (ViewGroup) v.getParent();
        int count = parent.getChildCount();
        int position = 0;
        for (int i = 0; i < count; i++)
        {
            if (v == parent.getChildAt(i))
            {
                position = i;
                break;
            }
        }
        if (position == --count)
        {
            return;

        }
        else
        {
            View target = parent.getChildAt(++position);

        }
    }
}
