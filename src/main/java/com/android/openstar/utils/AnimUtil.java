/*
 * Wraps a float ValueAnimator and forwards each frame and the end of the run to two optional
 * listeners. Call setValueAnimator to build the animator, set the listeners in any order, then
 * startAnimator; the listener fields are read at each callback, so a listener set after
 * setValueAnimator is still called.
 */
package com.android.openstar.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * 数值动画工具：在起始值与结束值之间按时长回调进度（用于弹窗时背景变暗/变亮）
 */
public class AnimUtil {

    private ValueAnimator mValueAnimator;
    private UpdateListener mUpdateListener;
    private EndListener mEndListener;

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }

    /**
     * @param from     起始值
     * @param to       结束值
     * @param duration 时长(ms)
     */
    public void setValueAnimator(float from, float to, long duration) {
        // Each call builds a new animator, so from, to and duration take effect on the next
        // startAnimator.
        mValueAnimator = ValueAnimator.ofFloat(from, to);
        mValueAnimator.setDuration(duration);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mUpdateListener != null) {
                    // The animated value runs from from to to, e.g. 1.0 down to 0.5 over 300 ms,
                    // rather than a 0–1 fraction unless those are the bounds.
                    mUpdateListener.progress((float) animation.getAnimatedValue());
                }
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires once per run when the animator finishes.
                if (mEndListener != null) {
                    mEndListener.endUpdate(animation);
                }
            }
        });
    }

    public void addUpdateListener(UpdateListener listener) {
        mUpdateListener = listener;
    }

    public void addEndListner(EndListener listener) {
        mEndListener = listener;
    }

    public void startAnimator() {
        // Does nothing if setValueAnimator has not been called yet.
        if (mValueAnimator != null) {
            mValueAnimator.start();
        }
    }
}
