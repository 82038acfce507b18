/*
 * Adds nothing to ExpandableListView: its only constructor passes the context and attributes
 * through, which lets layout XML inflate it.
 */
package com.talvadex.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The expandable list of the router pages, placed by their layouts; the pages use it only through
 * the ExpandableListView API.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
