/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves: written from this app's calls (main.java). Built from XML only: the content view comes
 * from the layout in attribute viewAbove, the menu view lying behind it from viewBehind. Showing
 * the menu moves the content aside so that behindOffset of it stays on screen (or the menu is
 * behindWidth wide). A horizontal drag opens or closes it; a tap on the content left on screen
 * closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import calretro.kisslink.R;

public class SlidingMenu extends ViewGroup {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    // attr mode: left 0, right 1; attr touchModeAbove: margin 0, fullscreen 1, none 2
    private static final int MODE_RIGHT = 1;
    private static final int TOUCHMODE_NONE = 2;

    private final View mContent;
    private final View mMenu;
    private final int mMode;
    private final int mBehindOffset;
    private final int mBehindWidth;
    private final int mTouchModeAbove;
    private final int mTouchSlop;
    private boolean mMenuShowing;
    private float mDownX;
    private float mDownY;
    private OnOpenListener mOpenListener;
    private OnCloseListener mCloseListener;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
        mMode = a.getInt(R.styleable.SlidingMenu_mode, 0);
        mBehindOffset = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindOffset, 0);
        mBehindWidth = a.getDimensionPixelSize(R.styleable.SlidingMenu_behindWidth, 0);
        mTouchModeAbove = a.getInt(R.styleable.SlidingMenu_touchModeAbove, 0);
        int above = a.getResourceId(R.styleable.SlidingMenu_viewAbove, 0);
        int behind = a.getResourceId(R.styleable.SlidingMenu_viewBehind, 0);
        a.recycle();
        LayoutInflater inflater = LayoutInflater.from(context);
        mMenu = inflater.inflate(behind, this, false);
        mContent = inflater.inflate(above, this, false);
        mMenu.setVisibility(INVISIBLE);
        addView(mMenu);
        addView(mContent);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        if (mMenuShowing) return;
        mMenuShowing = true;
        // The menu appears at once, whereas the library slides it in with an animation.
        place();
        if (mOpenListener != null) mOpenListener.onOpen();
    }

    public void showContent() {
        showContent(true);
    }

    // The content moves back at once; animate is accepted as the callers pass it.
    public void showContent(boolean animate) {
        if (!mMenuShowing) return;
        mMenuShowing = false;
        place();
        if (mCloseListener != null) mCloseListener.onClose();
    }

    private int menuWidth(int width) {
        return mBehindWidth > 0 ? mBehindWidth : Math.max(0, width - mBehindOffset);
    }

    private void place() {
        mMenu.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
        int shift = mMenuShowing ? menuWidth(getWidth()) : 0;
        mContent.setTranslationX(mMode == MODE_RIGHT ? -shift : shift);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int menuWidth = menuWidth(width);
        int menuLeft = mMode == MODE_RIGHT ? width - menuWidth : 0;
        mMenu.layout(menuLeft, 0, menuLeft + menuWidth, b - t);
        mContent.layout(0, 0, width, b - t);
        place();
    }

    // Distance moved towards opening (rightwards for a left menu).
    private float openward(MotionEvent ev) {
        return (ev.getX() - mDownX) * (mMode == MODE_RIGHT ? -1 : 1);
    }

    private boolean onShiftedContent(float x) {
        int menuWidth = menuWidth(getWidth());
        return mMode == MODE_RIGHT ? x < getWidth() - menuWidth : x >= menuWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return mMenuShowing && onShiftedContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float d = openward(ev);
                if (Math.abs(d) <= Math.abs(ev.getY() - mDownY)) return false;
                // Any horizontal drag past twice the slop is taken wherever it starts, so margin
                // and fullscreen act alike here, whereas in the library margin mode opens only
                // from a strip at the edge.
                return mMenuShowing ? d < -2 * mTouchSlop : (d > 2 * mTouchSlop && mTouchModeAbove != TOUCHMODE_NONE);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The content never follows the finger: only the lift decides, and the menu snaps open or
        // shut, whereas the library drags the content with the finger and then settles it with an
        // animation.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float d = openward(ev);
            if (mMenuShowing && d <= mTouchSlop) {
                showContent();
            } else if (!mMenuShowing && d > mTouchSlop && mTouchModeAbove != TOUCHMODE_NONE) {
                showMenu();
            }
        }
        return true;
    }
}
