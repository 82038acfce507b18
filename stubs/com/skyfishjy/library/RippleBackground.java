/*
 * Stand-in for the RippleBackground library (com.skyfishjy.library), which no registry serves:
 * written from this app's calls (Fragment_Presentation). A RelativeLayout that, while its ripple
 * animation runs, draws rb_rippleAmount circles of rb_color behind its children, growing from
 * rb_radius to rb_radius * rb_scale and fading out, one round every rb_duration ms; rb_type 0
 * fills them, 1 strokes them rb_strokeWidth wide.
 */
package com.skyfishjy.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import calretro.kisslink.R;

public class RippleBackground extends RelativeLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mAlpha;
    private final float mRadius;
    private final float mScale;
    private final int mDuration;
    private final int mAmount;
    private ValueAnimator mAnimator;
    private float mPhase;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        mPaint.setColor(a.getColor(R.styleable.RippleBackground_rb_color, Color.WHITE));
        mPaint.setStrokeWidth(a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, 2 * density));
        mPaint.setStyle(a.getInt(R.styleable.RippleBackground_rb_type, 0) == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        mRadius = a.getDimension(R.styleable.RippleBackground_rb_radius, 32 * density);
        mScale = a.getFloat(R.styleable.RippleBackground_rb_scale, 4f);
        mDuration = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        mAmount = Math.max(1, a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 4));
        a.recycle();
        mAlpha = mPaint.getAlpha();
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        if (mAnimator != null) return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (mAnimator == null) return;
        mAnimator.cancel();
        mAnimator = null;
        invalidate();
    }

    /**
     * The rings are painted by this layout itself, whereas the library adds its ripples as child
     * views, so getChildCount here counts only the children from XML.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) return;
        for (int i = 0; i < mAmount; i++) {
            float f = (mPhase + (float) i / mAmount) % 1f;
            mPaint.setAlpha((int) (mAlpha * (1f - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius * (1f + (mScale - 1f) * f), mPaint);
        }
    }
}
