package com.velvaren.credit.view.picker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * A picker shown over the activity: a dimmed layer added to the activity's content view, with
 * the picker's own views (inflated by subclasses into contentContainer) at its bottom. It slides
 * in and out with the PickerViewAnimateUtil animations; touching the dimmed part dismisses it.
 * The context must be an Activity.
 */
public class BasePickerView {

    private static final int GRAVITY = Gravity.BOTTOM;

    private final Context context;
    private final ViewGroup decorView;
    private final ViewGroup rootView;
    /**
     * Subclasses inflate their content into this container.
     */
    protected ViewGroup contentContainer;
    private OnDismissListener onDismissListener;
    private boolean isDismissing;

    public BasePickerView(Context context) {
        this.context = context;
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                .findViewById(android.R.id.content);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.parseColor("#60000000"));
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return true;
            }
        });
        rootView = root;

        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(Color.WHITE);
        // Touches on the picker itself must not reach the dimmed layer.
        content.setClickable(true);
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY));
        contentContainer = content;
    }

    /**
     * Adds the picker over the activity and slides it in; does nothing while it is shown.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        isDismissing = false;
        decorView.addView(rootView);
        Animation in = loadAnimation(true);
        if (in != null) {
            contentContainer.startAnimation(in);
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    /**
     * Slides the picker out, then removes it and tells the OnDismissListener.
     */
    public void dismiss() {
        if (isDismissing || !isShowing()) {
            return;
        }
        isDismissing = true;
        Animation out = loadAnimation(false);
        if (out == null) {
            dismissImmediately();
            return;
        }
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing a view while its animation ends is not allowed in this callback.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissImmediately();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentContainer.startAnimation(out);
    }

    private void dismissImmediately() {
        if (isShowing()) {
            decorView.removeView(rootView);
        }
        isDismissing = false;
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Finds a view of the picker's own content.
     */
    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    private Animation loadAnimation(boolean isIn) {
        int res = PickerViewAnimateUtil.getAnimationResource(GRAVITY, isIn);
        // getAnimationResource gives -1 when it has no animation for the gravity.
        if (res == -1) {
            return null;
        }
        return AnimationUtils.loadAnimation(context, res);
    }
}
