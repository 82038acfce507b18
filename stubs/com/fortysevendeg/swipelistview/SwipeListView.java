/*
 * Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which no registry
 * serves: written from this app's calls. A ListView whose rows have a front view (attribute
 * swipeFrontView) over a back view (swipeBackView). A tap on a front calls onClickFrontView; a
 * swipe to the left moves the front aside so that offsetLeft of it stays on screen and the back
 * shows (swipeActionLeft reveal), or dismisses the row (swipeActionLeft dismiss); a swipe to the
 * right closes the row again. One row is open at a time.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import calretro.kisslink.R;

public class SwipeListView extends ListView {

    // attr swipeMode: none 0, both 1, right 2, left 3; attr swipeActionLeft: reveal 0, dismiss 1
    private static final int MODE_NONE = 0;
    private static final int MODE_RIGHT = 2;
    private static final int ACTION_DISMISS = 1;

    private final int mFrontId;
    private final int mBackId;
    private final int mTouchSlop;
    private int mSwipeMode;
    private int mSwipeActionLeft;
    private float mOffsetLeft;
    private boolean mOpenOnLongPress;
    private BaseSwipeListViewListener mListener;

    private int mOpened = INVALID_POSITION;
    private int mDownPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;

    private final OnClickListener mFrontClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getPositionForView(v);
            if (position == INVALID_POSITION) return;
            if (mOpened != INVALID_POSITION) closeAnimate(mOpened);
            if (mListener != null) mListener.onClickFrontView(position);
        }
    };

    private final OnLongClickListener mFrontLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = getPositionForView(v);
            if (position == INVALID_POSITION) return false;
            if (mOpenOnLongPress) {
                open(position);
                return true;
            }
            AdapterView.OnItemLongClickListener l = getOnItemLongClickListener();
            return l != null && l.onItemLongClick(SwipeListView.this, row(position), position, getItemIdAtPosition(position));
        }
    };

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        mFrontId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
        mBackId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
        mSwipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, 1);
        mSwipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, 0);
        mOffsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
        mOpenOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    public void setSwipeMode(int swipeMode) {
        mSwipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        mSwipeActionLeft = swipeActionLeft;
    }

    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    // Rows move at once, so there is no animation time to keep.
    public void setAnimationTime(long animationTime) {
    }

    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        mOpenOnLongPress = openOnLongPress;
    }

    public void closeAnimate(int position) {
        if (mOpened != position) return;
        mOpened = INVALID_POSITION;
        View row = row(position);
        if (row != null) place(row, false);
    }

    // Removing the row is the listener's work: onDismiss gets the position.
    public void dismiss(int position) {
        mOpened = INVALID_POSITION;
        if (mListener != null) mListener.onDismiss(new int[]{position});
    }

    private void open(int position) {
        if (mOpened != INVALID_POSITION) closeAnimate(mOpened);
        mOpened = position;
        View row = row(position);
        if (row != null) place(row, true);
    }

    private View row(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    private View part(View row, int id) {
        View v = id != 0 ? row.findViewById(id) : null;
        return v != null ? v : row;
    }

    private void place(View row, boolean open) {
        View front = part(row, mFrontId);
        // With an offset of 0, the front moves aside by its full width. For a front 480 px wide
        // and an offset of 120, it moves to -360, and only 120 px of it stays on screen.
        front.setTranslationX(open ? -Math.max(0, front.getWidth() - mOffsetLeft) : 0);
        View back = part(row, mBackId);
        if (back != row) back.setVisibility(open ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            View front = part(row, mFrontId);
            front.setOnClickListener(mFrontClick);
            front.setOnLongClickListener(mFrontLongClick);
            place(row, getFirstVisiblePosition() + i == mOpened);
        }
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        mOpened = INVALID_POSITION;
    }

    // Starts a row swipe once the finger has gone sideways further than up or down.
    private boolean startsSwipe(MotionEvent ev) {
        if (mSwiping || mSwipeMode == MODE_NONE || mDownPosition == INVALID_POSITION) return mSwiping;
        float dx = ev.getX() - mDownX;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                // A gesture on the open row is the row's (to close it), not an outer view's.
                if (mDownPosition == mOpened && mOpened != INVALID_POSITION && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN always passes onInterceptTouchEvent first, which noted where it began.
        int action = ev.getActionMasked();
        if (!mSwiping) {
            if (action != MotionEvent.ACTION_MOVE || !startsSwipe(ev)) return super.onTouchEvent(ev);
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // The front view does not follow the finger. On ACTION_UP, the sign of dx alone opens,
        // dismisses or closes the row, so any drag past the touch slop counts. The library instead
        // drags the front view during the move and acts only past half the row's width or at a
        // high enough fling speed.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mSwiping = false;
            float dx = ev.getX() - mDownX;
            if (action == MotionEvent.ACTION_UP && dx < 0 && mSwipeMode != MODE_RIGHT) {
                if (mSwipeActionLeft == ACTION_DISMISS) {
                    dismiss(mDownPosition);
                } else {
                    open(mDownPosition);
                }
            } else if (action == MotionEvent.ACTION_UP && dx > 0) {
                closeAnimate(mDownPosition);
            }
        }
        return true;
    }
}
