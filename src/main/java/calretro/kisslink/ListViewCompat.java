package calretro.kisslink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import calretro.kisslink.listview_adapter.ssid_config_listviewadapter;

/**
 * ListView whose rows are SlideViews: each touch goes to the SlideView of the row it started on
 * (the item's slideView, set when the adapter binds the row), so the row can slide open.
 */
public class ListViewCompat extends ListView {
	private SlideView mFocusedItemView;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mFocusedItemView = null;
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION) {
				Object item = getItemAtPosition(position);
				if (item instanceof ssid_config_listviewadapter.ssid_ListItem) {
					mFocusedItemView = ((ssid_config_listviewadapter.ssid_ListItem) item).slideView;
				}
			}
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
			// A sideways slide belongs to the row: the list is told the touch is cancelled, so it
			// neither scrolls nor clicks the row.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
