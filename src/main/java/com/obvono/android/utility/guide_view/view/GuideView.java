/*
 * Draws a dimmed overlay across the activity's window with a clear hole around one target view,
 * places an explanation card beside the hole and a pulsing dot at its centre, and removes itself
 * after a tap or back press. Builder writes settings straight into a new instance, and its show()
 * adds the view to the decor view. A delayed main-thread runnable then sets isReady, records the
 * usage id, fills the card and reveals the overlay. onDraw, onLayout and onTouchEvent all
 * recompute focusRect() from the target's current window position. dismiss() runs once and ends in
 * removeSelf(), which detaches the view and calls the listener.
 */
package com.obvono.android.utility.guide_view.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.android.utility.PrefManager;
import com.obvono.android.utility.guide_view.animation.AnimationListener;
import com.obvono.android.utility.guide_view.animation.GuideViewListener;
import com.obvono.android.utility.guide_view.shape.Focus;
import com.obvono.android.utility.guide_view.shape.FocusGravity;
import com.obvono.android.utility.guide_view.shape.ShapeType;
import com.obvono.android.utility.guide_view.target.Target;
import com.obvono.android.utility.guide_view.utils.Constants;

/**
 * Coach mark: darkens the whole screen except a circle or rectangle around one target view and
 * shows a short explanation next to it. A guide with a usage id is shown once; PrefManager records
 * it, and PrefManager.reset(id) lets it show again. It is built with {@link Builder}.
 */
public class GuideView extends FrameLayout {

    /**
     * maskColor, fadeAnimationDuration and padding are final Constants defaults. Builder can set
     * delayMillis and the option, shape, target, text, id and listener fields.
     */
    private final int maskColor = Constants.DEFAULT_MASK_COLOR;
    private long delayMillis = Constants.DEFAULT_DELAY_MILLIS;
    private final long fadeAnimationDuration = Constants.DEFAULT_FADE_DURATION;
    /**
     * Used in pixels: it is added to each side of a rectangle and to a circle's radius.
     */
    private final int padding = Constants.DEFAULT_TARGET_PADDING;
    private boolean isFadeAnimationEnabled = true;
    private boolean dismissOnTouch = false;
    private boolean dismissOnBackPress = false;
    private boolean isPerformClick = false;
    private boolean isIdempotent = false;
    private boolean isDotAnimationEnabled = true;
    private boolean isIconEnabled = true;
    private Focus focusType = Focus.ALL;
    private FocusGravity focusGravity = FocusGravity.CENTER;
    private ShapeType shapeType = ShapeType.CIRCLE;
    private Target targetView;
    private CharSequence infoText;
    private String usageId;
    private GuideViewListener listener;

    /**
     * With CLEAR mode, any shape drawn with this paint inside the saved layer becomes fully
     * transparent, which cuts the hole in the mask.
     */
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PrefManager prefManager;
    private LinearLayout infoLayout;
    private TextView infoTextView;
    private ImageView iconView;
    private View dotView;
    /**
     * Only the delayed show runnable sets this. Until then onDraw draws nothing and onTouchEvent
     * swallows touches without dismissing.
     */
    private boolean isReady = false;
    /**
     * Set by dismiss() and never cleared, so a second tap or back press during the fade-out starts
     * no second removal.
     */
    private boolean isDismissing = false;

    /**
     * A FrameLayout skips onDraw unless setWillNotDraw(false) is called. The view starts INVISIBLE
     * and clickable and focusable so it can take touches and the back key once shown.
     */
    public GuideView(Context context) {
        super(context);
        prefManager = new PrefManager(context);
        setWillNotDraw(false);
        setVisibility(INVISIBLE);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        buildInfoViews(context);
    }

    /**
     * Converts dp to pixels and truncates the result; at density 2.0, dp(12) returns 24.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Builds the white rounded card (icon, then text) and the dot, both GONE until the show
     * runnable reveals them. onLayout later moves them with setY and setX.
     */
    private void buildInfoViews(Context context) {
        infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        infoLayout.setPadding(dp(12), dp(12), dp(12), dp(12));
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(dp(4));
        infoLayout.setBackground(card);

        iconView = new ImageView(context);
        iconView.setImageResource(android.R.drawable.ic_dialog_info);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(8);
        infoLayout.addView(iconView, iconParams);

        infoTextView = new TextView(context);
        infoTextView.setTextColor(Constants.DEFAULT_COLOR_TEXTVIEW_INFO);
        infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 makes the text take whatever row width is left after the icon
        // and its margin.
        infoLayout.addView(infoTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // TOP gravity keeps the card's layout top at zero, so the setY calls in onLayout place it
        // by absolute position.
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        infoParams.leftMargin = dp(16);
        infoParams.rightMargin = dp(16);
        infoLayout.setVisibility(GONE);
        addView(infoLayout, infoParams);

        dotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xCCFFFFFF);
        dotView.setBackground(dot);
        dotView.setVisibility(GONE);
        // The dot is laid out at the top-left corner, and onLayout centres it on the focus with
        // setX and setY.
        addView(dotView, new FrameLayout.LayoutParams(Constants.DEFAULT_DOT_SIZE, Constants.DEFAULT_DOT_SIZE));
    }

    /**
     * The area left clear around the target, in this view's coordinates. MINIMUM, NORMAL and ALL
     * give a rising amount of the target; the focus gravity moves a circle to the left quarter,
     * centre or right quarter of the target.
     */
    private RectF focusRect() {
        // getRect is in window coordinates. Subtracting this view's own window position converts
        // it: a target at (100, 300) with this view at (0, 50) gives left 100 and top 250.
        Rect target = targetView.getRect();
        int[] own = new int[2];
        getLocationInWindow(own);
        float left = target.left - own[0];
        float top = target.top - own[1];
        float width = target.width();
        float height = target.height();

        // Rectangles ignore focus gravity. With padding 20, MINIMUM adds 0, NORMAL adds 10 and any
        // other focus adds 20 on every side.
        if (shapeType == ShapeType.RECTANGLE) {
            float extra;
            switch (focusType) {
                case MINIMUM:
                    extra = 0;
                    break;
                case NORMAL:
                    extra = padding / 2f;
                    break;
                default:
                    extra = padding;
                    break;
            }
            return new RectF(left - extra, top - extra, left + width + extra, top + height + extra);
        }

        // For a 200×100 target, MINIMUM gives 50, NORMAL 75 and ALL hypot(200, 100) / 2 ≈ 111.8,
        // before the padding is added.
        float radius;
        switch (focusType) {
            case MINIMUM:
                radius = Math.min(width, height) / 2f;
                break;
            case NORMAL:
                radius = (width + height) / 4f;
                break;
            default:
                radius = (float) Math.hypot(width, height) / 2f;
                break;
        }
        radius += padding;
        // The gravity ordinal picks a quarter point: with width 200 and left 100, ordinals 0, 1
        // and 2 give a cx of 150, 200 and 250.
        float cx = left + width * (focusGravity.ordinal() + 1) / 4f;
        float cy = top + height / 2f;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isReady || targetView == null) {
            return;
        }
        // The offscreen layer confines the CLEAR paint to the mask colour. Without it, the hole
        // would also erase what the window had already drawn beneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(maskColor);
        RectF focus = focusRect();
        if (shapeType == ShapeType.RECTANGLE) {
            canvas.drawRect(focus, eraser);
        } else {
            // focusRect returns the circle's bounding square, so half its width is the radius.
            canvas.drawCircle(focus.centerX(), focus.centerY(), focus.width() / 2f, eraser);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout must run first so that the card's height and the dot's size are current
        // for the placement below.
        super.onLayout(changed, left, top, right, bottom);
        if (targetView == null) {
            return;
        }
        RectF focus = focusRect();
        // The explanation goes below the focus when the target is in the upper half, else above.
        if (focus.centerY() < getHeight() / 2f) {
            infoLayout.setY(focus.bottom + dp(16));
        } else {
            infoLayout.setY(focus.top - dp(16) - infoLayout.getHeight());
        }
        dotView.setX(focus.centerX() - dotView.getWidth() / 2f);
        dotView.setY(focus.centerY() - dotView.getHeight() / 2f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The hit test uses the focus bounding rectangle, so for a circle a tap in a corner of
            // that square also counts as on the target.
            boolean onTarget = focusRect().contains(event.getX(), event.getY());
            if (onTarget && isPerformClick) {
                // The tap on the highlighted area is passed on to the target itself.
                targetView.getView().setPressed(true);
                targetView.getView().invalidate();
                targetView.getView().setPressed(false);
                targetView.getView().invalidate();
                targetView.getView().performClick();
            }
            // A tap on the highlighted area always dismisses. A tap elsewhere dismisses only when
            // dismissOnTouch is set.
            if (dismissOnTouch || onTarget) {
                dismiss();
            }
        }
        // Every touch is consumed, so nothing reaches the screen underneath while the guide is
        // attached.
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When enabled, back is consumed on both down and up and dismisses on up. Key events
        // arrive through the focus requested in the show runnable.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Attaches the guide to the activity's window after the delay. Nothing is shown when the target
     * is missing, when this usage id was shown before, or (idempotent) when a guide with this id is
     * already on screen.
     */
    private void show(Activity activity) {
        if (targetView == null || activity == null || activity.isFinishing()) {
            return;
        }
        // The usage id is checked here but recorded only in the delayed runnable.
        if (usageId != null && prefManager.isDisplayed(usageId)) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only direct children of the decor view are scanned for a guide with the same id.
        if (isIdempotent && usageId != null) {
            for (int i = 0; i < decor.getChildCount(); i++) {
                View child = decor.getChildAt(i);
                if (child instanceof GuideView && usageId.equals(((GuideView) child).usageId)) {
                    return;
                }
            }
        }
        // The view is attached at once while still INVISIBLE, so it is measured and laid out
        // before the delayed reveal.
        decor.addView(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the view left its parent during the delay, nothing is shown and the id is not
                // recorded.
                if (getParent() == null) {
                    return;
                }
                isReady = true;
                if (usageId != null) {
                    prefManager.setDisplayed(usageId);
                }
                infoTextView.setText(infoText);
                // A null or empty text keeps the card GONE; the icon and dot switches apply
                // regardless.
                infoLayout.setVisibility(infoText != null && infoText.length() > 0 ? VISIBLE : GONE);
                iconView.setVisibility(isIconEnabled ? VISIBLE : GONE);
                dotView.setVisibility(isDotAnimationEnabled ? VISIBLE : GONE);
                // Relayout makes onLayout position the now-visible card using its measured height.
                requestLayout();
                invalidate();
                // Focus is needed for dispatchKeyEvent to see the back key.
                requestFocus();
                if (isFadeAnimationEnabled) {
                    // fadeIn sets alpha to 0 before its start listener makes the view visible, so
                    // it never appears at full opacity first.
                    fadeIn(GuideView.this, fadeAnimationDuration, new AnimationListener.OnAnimationStartListener() {
                        @Override
                        public void onAnimationStart() {
                            setVisibility(VISIBLE);
                        }
                    });
                } else {
                    setVisibility(VISIBLE);
                }
                if (isDotAnimationEnabled) {
                    startDotAnimation();
                }
            }
        }, delayMillis);
    }

    private void startDotAnimation() {
        // The dot scales between 60% and full size around its own centre, one second each way,
        // reversing until removeSelf clears the animation.
        ScaleAnimation pulse = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(1000);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(Animation.INFINITE);
        dotView.startAnimation(pulse);
    }

    /**
     * Removes the guide (after fading out when fading is on) and tells the listener the user
     * clicked it.
     */
    public void dismiss() {
        // Guards against a tap and a back press, or two taps, during the same fade-out.
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        if (isFadeAnimationEnabled) {
            fadeOut(this, fadeAnimationDuration, new AnimationListener.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    removeSelf();
                }
            });
        } else {
            removeSelf();
        }
    }

    /**
     * The listener runs last and receives the usage id, which may be null.
     */
    private void removeSelf() {
        setVisibility(GONE);
        dotView.clearAnimation();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    private static void fadeIn(final View view, long duration, final AnimationListener.OnAnimationStartListener startListener) {
        view.setAlpha(0f);
        if (startListener != null) {
            startListener.onAnimationStart();
        }
        // setListener(null) clears any listener left on the view's reused property animator.
        view.animate().alpha(1f).setDuration(duration).setListener(null).start();
    }

    private static void fadeOut(final View view, long duration, final AnimationListener.OnAnimationEndListener endListener) {
        // ViewPropertyAnimator runs the end action only when the animation ends normally, not when
        // it is cancelled.
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        }).start();
    }

    /**
     * A Target made from a view on screen, in window coordinates.
     */
    private static class ViewTarget implements Target {
        /**
         * The wrapped view's window position is read on every call, so the rect follows the view
         * if it moves or scrolls.
         */
        private final View view;

        ViewTarget(View view) {
            this.view = view;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public Point getPoint() {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Integer division rounds down: a view at (40, 100) sized 101×50 gives the point (90,
            // 125).
            return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
        }

        @Override
        public Rect getRect() {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The rectangle spans the view's window location plus its current width and height.
            return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        }
    }

    /**
     * Setters write into the GuideView made in the constructor and return the builder for
     * chaining. show() returns that same instance whether or not it was attached.
     */
    public static class Builder {
        private final GuideView guideView;
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
            this.guideView = new GuideView(activity);
        }

        public Builder setDelayMillis(long delayMillis) {
            guideView.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean isFadeAnimationEnabled) {
            guideView.isFadeAnimationEnabled = isFadeAnimationEnabled;
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            guideView.focusType = focusType;
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            guideView.focusGravity = focusGravity;
            return this;
        }

        public Builder setShape(ShapeType shape) {
            guideView.shapeType = shape;
            return this;
        }

        public Builder setTarget(View view) {
            // A null view leaves the target null, and show() then does nothing.
            guideView.targetView = view == null ? null : new ViewTarget(view);
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            guideView.infoText = infoText;
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            guideView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismissOnBackPress) {
            guideView.dismissOnBackPress = dismissOnBackPress;
            return this;
        }

        public Builder setUsageId(String usageId) {
            guideView.usageId = usageId;
            return this;
        }

        public Builder enableDotAnimation(boolean isDotAnimationEnabled) {
            guideView.isDotAnimationEnabled = isDotAnimationEnabled;
            return this;
        }

        public Builder enableIcon(boolean isIconEnabled) {
            guideView.isIconEnabled = isIconEnabled;
            return this;
        }

        public Builder performClick(boolean isPerformClick) {
            guideView.isPerformClick = isPerformClick;
            return this;
        }

        public Builder setIdempotent(boolean idempotent) {
            guideView.isIdempotent = idempotent;
            return this;
        }

        public Builder setListener(GuideViewListener listener) {
            guideView.listener = listener;
            return this;
        }

        public GuideView show() {
            // Passes the activity given to the constructor, whose decor view receives the overlay.
            guideView.show(activity);
            return guideView;
        }
    }
}
