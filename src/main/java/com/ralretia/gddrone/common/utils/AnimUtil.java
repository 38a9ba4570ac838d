/*
 * Loads one shared set of view animations once and hands the same Animation objects to every
 * caller. The slide and rotate animations come from resources and the record, show and hide
 * animations are built in the constructor. getInstance caches the first instance it creates, and
 * the getters return the cached objects, so an animation started on one view is the very object
 * another caller receives.
 */
package com.ralretia.gddrone.common.utils;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.ralretia.gddrone.R;

public class AnimUtil {
    /**
     * Set on the first getInstance call and never cleared, so the Context passed then is the only
     * one used to load resources; later arguments are ignored.
     */
    private static AnimUtil animUtil;
    private Animation recordAnim;
    private Animation rotateExitAnim;
    private Animation backEnterAnim,backExitAnim,leftEnterAnim,leftExitAnim,rightEnterAnim,rightExitAnim,bottomEnterAnim,bottomExitAnim;

    private Animation mShowAction;
    private Animation mHiddenAction;

    public AnimUtil(Context context){

        backEnterAnim = AnimationUtils.loadAnimation(context,
                R.anim.uptodown_enter);

        backExitAnim = AnimationUtils.loadAnimation(context,
                R.anim.uptodown_exit);

        bottomEnterAnim = AnimationUtils.loadAnimation(context,
                R.anim.downtoup_enter);
        bottomExitAnim = AnimationUtils.loadAnimation(context,
                R.anim.downtoup_exit);
        leftEnterAnim = AnimationUtils.loadAnimation(context,
                R.anim.left_enter);
        leftExitAnim = AnimationUtils.loadAnimation(context,
                R.anim.left_exit);
        rightEnterAnim = AnimationUtils.loadAnimation(context,
                R.anim.right_enter);
        rightExitAnim = AnimationUtils.loadAnimation(context,
                R.anim.right_exit);
        rotateExitAnim = AnimationUtils.loadAnimation(context,
                R.anim.scan_rotate);

        // Fades from fully opaque to transparent in 500 ms, then REVERSE with INFINITE repeats
        // plays it back, giving a steady blink with a one-second full cycle until it is cancelled.
        recordAnim = new AlphaAnimation(1, 0);
        recordAnim.setDuration(500);
        recordAnim.setInterpolator(new LinearInterpolator());
        recordAnim.setRepeatCount(Animation.INFINITE);
        recordAnim.setRepeatMode(Animation.REVERSE);

        // Moves the view from its own position up by its full height (-1.0 relative to self) over
        // 300 ms, sliding it out of sight upward.
        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);

        mHiddenAction.setDuration(300);

        // The mirror of mHiddenAction: starts one view-height above its place and slides down into
        // it over 300 ms.
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);


        mShowAction.setDuration(300);

    }
    public static AnimUtil getInstance(Context context) {
        if (animUtil == null) {
            animUtil = new AnimUtil(context);
        }
        return animUtil;
    }

    public Animation getBackEnterAnim() {
        return backEnterAnim;
    }

    public Animation getmHiddenAction() {
        return mHiddenAction;
    }

    /**
     * Replaces the shared instance, so every later getmHiddenAction caller gets the new animation.
     */
    public void setmHiddenAction(Animation mHiddenAction) {
        this.mHiddenAction = mHiddenAction;
    }

    public Animation getmShowAction() {
        return mShowAction;
    }

    public void setmShowAction(Animation mShowAction) {
        this.mShowAction = mShowAction;
    }

    public Animation getBackExitAnim() {
        return backExitAnim;
    }

    public Animation getBottomEnterAnim() {
        return bottomEnterAnim;
    }

    public Animation getBottomExitAnim() {
        return bottomExitAnim;
    }

    public Animation getLeftEnterAnim() {
        return leftEnterAnim;
    }

    public Animation getLeftExitAnim() {
        return leftExitAnim;
    }

    public Animation getRightEnterAnim() {
        return rightEnterAnim;
    }

    public Animation getRightExitAnim() {
        return rightExitAnim;
    }

    public Animation getRotateExitAnim() {
        return rotateExitAnim;
    }

    public Animation getRecordAnim() {
        return recordAnim;
    }
}
