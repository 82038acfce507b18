/*
 * Drives the pull-to-refresh header from onTouchEvent with four states, showing each state by the
 * header's top padding and contents. A gesture is tracked only while the first row is on screen;
 * its vertical travel, divided by RATIO, sets the state and padding. Lifting the finger either
 * starts the refresh and calls the listener, or hides the header again. The header stays in
 * REFRESHING, ignoring drags, until onRefreshComplete, which callers must make after every refresh
 * they start.
 */
package com.exlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import calretro.kisslink.R;

/**
 * ExpandableListView with pull to refresh. Its header (layout head) is hidden above the first row;
 * pulling down at the top shows it, and letting go once it is fully out calls the
 * OnRefreshListener. The header then shows progress until onRefreshComplete.
 */
public class MyExpandableListView extends ExpandableListView {
	/**
	 * DONE is the hidden header, PULL_TO_REFRESH partly shown, RELEASE_TO_REFRESH fully shown, and
	 * REFRESHING pinned in view with progress.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/**
	 * The header moves by a third of the finger's travel.
	 */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * Measured once in the constructor; a top padding of minus this hides the header, and zero
	 * shows it whole.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * True while a gesture that reached the list's top is being tracked, with startY as the y of
	 * its first tracked point.
	 */
	private boolean isRecored = false;
	private int startY;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured unconstrained before it is attached, because its height is needed to hide it
		// before the first layout.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as a non-selectable header row, so it is flat position 0, and
		// getFirstVisiblePosition() == 0 means the list is at its top.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Shows the header as refreshing, for a load the caller starts itself; the listener is not
	 * called.
	 */
	public void ReleaseToRefresh() {
		// Drags are ignored in REFRESHING, so the header stays pinned until onRefreshComplete.
		state = REFRESHING;
		changeHeaderViewByState();
	}

	/**
	 * Hides the header again and shows the time of this update in it.
	 */
	public void onRefreshComplete() {
		state = DONE;
		// The time of this call in the default zone, to the minute.
		lastUpdatedTextView.setText(getResources().getString(R.string.zuijingengxin)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press with the list at its top starts tracking here; otherwise a later move
			// may start it.
			if (getFirstVisiblePosition() == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that scrolls the list back to its top starts tracking mid-gesture, measuring
			// the pull from that point.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (isRecored && state != REFRESHING) {
				// With a 150 px header, a 300 px drag gives offset 100, so PULL_TO_REFRESH with
				// top padding -50; from 450 px the offset reaches 150 and the state becomes
				// RELEASE_TO_REFRESH.
				int offset = (tempY - startY) / RATIO;
				int oldState = state;
				if (offset >= headContentHeight) {
					state = RELEASE_TO_REFRESH;
				} else if (offset > 0) {
					state = PULL_TO_REFRESH;
				} else {
					state = DONE;
				}
				// Arrow and text are redrawn only when the state changes, not on every move.
				if (state != oldState) {
					changeHeaderViewByState();
				}
				// In DONE the padding is left as changeHeaderViewByState set it, so dragging back
				// up hides the header fully.
				if (state != DONE) {
					headView.setPadding(0, offset - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A full pull starts the refresh, showing progress before the listener runs; a partial
			// pull only hides the header.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			// Tracking ends on every lift or cancel, so the next gesture measures from its own
			// start.
			isRecored = false;
			break;
		}
		// The list still handles every event, so it keeps scrolling and taking taps during a pull.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			// falls through: the hidden header holds the arrow and tip of the next pull
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.route_arrow_down);
			tipsTextView.setText(R.string.xialashuaxin);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.route_arrow_up);
			tipsTextView.setText(R.string.songkaishuaxin);
			break;
		case REFRESHING:
			// Zero padding keeps the whole header in view while the load runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.zhengzaishuaxin);
			break;
		}
	}
}
