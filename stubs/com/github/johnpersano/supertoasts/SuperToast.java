package com.github.johnpersano.supertoasts;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.priveria.allcallrecorder.R;

/**
 * A stand-in for SuperToast of the SuperToasts library (com.github.johnpersano.supertoasts), with
 * the members ShowToastService calls: shows a view as an overlay window, removes it after the
 * duration or on dismiss(), then tells the OnDismissListener. The LEFTOUT window animation lives
 * in the app's resources, where the library's own would be merged.
 */
public class SuperToast {

    public enum Animations {
        DEFAULT(android.R.style.Animation_Toast),
        LEFTOUT(R.style.SuperToastLeftOut);

        final int windowAnimations;

        Animations(int windowAnimations) {
            this.windowAnimations = windowAnimations;
        }
    }

    public interface OnDismissListener {
        void onDismiss(View view);
    }

    private final View view;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private int duration;
    private boolean showing;
    private OnDismissListener onDismissListener;

    public SuperToast(Context context, View view) {
        this.view = view;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Like a toast, it neither takes focus nor touches until made clickable.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }

    public void setAnimations(Animations animations) {
        params.windowAnimations = animations.windowAnimations;
    }

    /**
     * Only the exit of the window is left to animate once it shows.
     */
    public void setOutAnimations(Animations animations) {
        params.windowAnimations = animations.windowAnimations;
        if (showing) {
            windowManager.updateViewLayout(view, params);
        }
    }

    public void setIsClickable(boolean clickable) {
        if (clickable) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void show() {
        windowManager.addView(view, params);
        showing = true;
        handler.postDelayed(dismissRunnable, duration);
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        if (!showing) {
            return;
        }
        showing = false;
        windowManager.removeView(view);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(view);
        }
    }
}
