/*
 * Shrinks a splash ad view into a small floating "click eye" window in a lower corner and keeps it
 * there. A single shared instance holds the sizes and the view to move. bind() must run before
 * showClickEye(), and release() clears that state again. animateEyeTo() scales and moves the view
 * inside contentParent. When the animation ends, it moves the view into a new FrameLayout placed
 * over wrapperParent. The showing flag is only stored and read here, not set by these methods.
 */
package com.mellador.unionsdk.utils;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * <p>
 * 开屏可点睛
 */
public class SplashClickEyeManager {

    private static final String TAG = "SplashClickEyeManager";
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_RIGHT = 1;


    /**
     * Size and margins of the floating window in pixels. The size is recomputed on each bind from
     * the ad's requested size.
     */
    private int clickEyeWidth, clickEyeHeight;
    private int marginHorizontal, marginBottom;
    private int alignment;
    private int animationDuration;


    /**
     * 透视 开屏广告view
     */
    private TTSplashAd splashAd;
    private View clickEyeView;
    private int[] screenLocation = new int[2];
    private int viewWidth, viewHeight;

    private boolean showing;


    private volatile static SplashClickEyeManager instance;

    /**
     * Double-checked locking on a volatile field builds only one instance, even under concurrent
     * first calls.
     */
    public static SplashClickEyeManager getInstance() {
        if (instance == null) {
            synchronized (SplashClickEyeManager.class) {
                if (instance == null) {
                    instance = new SplashClickEyeManager();
                }
            }
        }
        return instance;
    }

    /**
     * splashAd is still null here, so computeSize uses the fallback size. The margins are 16dp
     * from the side and 100dp from the bottom, with right alignment and a 300 ms animation.
     */
    private SplashClickEyeManager() {
        showing = false;
        Context context = Utils.getContext();
        computeSize(context);
        marginHorizontal = UIUtils.dp2px(context, 16f);
        marginBottom = UIUtils.dp2px(context,  100f);
        alignment = ALIGN_RIGHT;
        animationDuration = 300;

    }

    /**
     * 计算 透视 view的大小
     */
    private void computeSize(Context context) {
        // Uses the ad's size in dp when it offers one; otherwise it derives the size from the
        // shorter screen side.
        int shorterSide = Math.min(UIUtils.getScreenWidth(context), UIUtils.getScreenHeight(context));
        if (splashAd != null && splashAd.getSplashClickEyeSizeToDp() != null) {
            clickEyeWidth = UIUtils.dp2px(context, splashAd.getSplashClickEyeSizeToDp()[0]);
            clickEyeHeight = UIUtils.dp2px(context, splashAd.getSplashClickEyeSizeToDp()[1]);
        } else {
            clickEyeWidth = Math.round(0.3f * shorterSide);
            // For example, a 1080 px shorter side gives a width of 324 and a height of 324*16/9 =
            // 576. The integer division happens before rounding.
            clickEyeHeight = Math.round(clickEyeWidth * 16 / 9);
        }
    }


    /**
     * 配置
     */
    public void bind(TTSplashAd splashAd, View clickEyeView, View viewContainer) {

        // Records the container's size at bind time. animateEyeTo falls back to these values when
        // contentParent has not been laid out yet.
        this.splashAd = splashAd;
        this.clickEyeView = clickEyeView;
        clickEyeView.getLocationOnScreen(screenLocation);
        viewWidth = viewContainer.getWidth();
        viewHeight = viewContainer.getHeight();
        computeSize(Utils.getContext());
    }

    /**
     * 释放资源
     */
    public void release() {
        // After this, showClickEye returns null until bind is called again.
        splashAd = null;
        clickEyeView = null;
    }

    public TTSplashAd getSplashAd() {
        return splashAd;
    }

    /**
     * 显示
     */
   public ViewGroup showClickEye(ViewGroup wrapperParent,ViewGroup contentParent,ClickEyeListener listener) {
       // The returned container stays empty until the animation ends.
       if (wrapperParent == null || contentParent == null || splashAd == null || clickEyeView == null) return null;
       return animateEyeTo(clickEyeView,contentParent,wrapperParent,listener);
    }

    /**
     * 动画显示
     *
     * @param target
     * @param contentParent 内容容器
     * @param listener
     */
    public ViewGroup animateEyeTo(View target, ViewGroup contentParent,ViewGroup wrapperParent, final ClickEyeListener listener) {
        // contentParent is not checked for null here, unlike in showClickEye.
        if (target == null || wrapperParent == null) return null;

        // This is the target's screen position before it is moved. It is needed later to convert
        // the end position into wrapperParent's coordinates.
        int[] locationRoot = new int[2];
        target.getLocationOnScreen(locationRoot);


        Context context = wrapperParent.getContext();

        int targetWidth = target.getWidth();
        int targetHeight = target.getHeight();
        int parentWidth = contentParent.getWidth();
        int parentHeight = contentParent.getHeight();
        if (parentWidth == 0) parentWidth = viewWidth;
        if (parentHeight == 0) parentHeight = viewHeight;
        // For example, a 1080x1920 view shrinking to 324x576 gets a scale of 0.3 on both axes.
        final float scaleX = clickEyeWidth * 1.0f / targetWidth;
        final float scaleY = clickEyeHeight * 1.0f / targetHeight;

        // With a 1080 px wide parent, a 48 px margin and a 324 px window, right alignment gives
        // desX = 708.
        final float desX = alignment == ALIGN_LEFT ? marginHorizontal : parentWidth - marginHorizontal - clickEyeWidth;
        final float desY = parentHeight - marginBottom - clickEyeHeight;



        // 从原 parent 移除
        UIUtils.removeFromParent(target);
        // The target is re-added at its full size so that the animation starts from the original
        // size.
        contentParent.addView(target, new FrameLayout.LayoutParams(targetWidth, targetHeight));
        final FrameLayout container = new FrameLayout(context);
        // A top-left pivot keeps the scaled view's corner at the x and y positions, so desX and
        // desY mark where the window's corner lands.
        target.setPivotX(0);
        target.setPivotY(0);
        target.animate()
                .scaleX(scaleX)
                .scaleY(scaleY)
                .x(desX)
                .y(desY)
                .setInterpolator(new OvershootInterpolator(0))
                .setDuration(animationDuration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (listener != null) listener.onStart(animationDuration);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // 恢复大小，位置
                        UIUtils.removeFromParent(target);
                        // Scale and position are reset, because the target now fills the small
                        // container instead of being scaled down.
                        target.setScaleX(1.0f);
                        target.setScaleY(1.0f);
                        target.setX(0.0f);
                        target.setY(0.0f);
                        int[] locationParent = new int[2];
                        wrapperParent.getLocationOnScreen(locationParent);
                        // Shifts the end position by the offset between the target's original
                        // screen position and wrapperParent's screen position. The window then
                        // appears where the animation stopped.
                        float x = desX - locationParent[0] + locationRoot[0];
                        float y = desY - locationParent[1] + locationRoot[1];

                        // 透视 布局

                        container.addView(target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                        // The container gets the window size, and the target fills it through
                        // MATCH_PARENT.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(clickEyeWidth, clickEyeHeight);
                        wrapperParent.addView(container, layoutParams);
                        container.setTranslationX(x);
                        container.setTranslationY(y);

                        if (listener != null) listener.onEnd();

                    }

                    // Cancel and repeat do nothing, so a canceled animation leaves the target
                    // scaled inside contentParent and never calls onEnd.
                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
        return container;
    }

    /**
     * @return true: 正在显示 false: 未显示
     */
    public boolean getShowing() {
        // Only reports the value last given to setShowing.
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public interface ClickEyeListener {
       void onStart(int duration);
       void onEnd();
    }
}
