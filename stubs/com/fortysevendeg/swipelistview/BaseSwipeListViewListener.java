/*
 * Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), which no registry
 * serves: written from this app's calls. The callbacks SwipeListView makes; the app subclasses
 * this and overrides the ones it needs.
 */
package com.fortysevendeg.swipelistview;

/**
 * The library's listener also has onOpened, onClosed, onStartOpen, onClickBackView and more; only
 * these two are called here.
 */
public class BaseSwipeListViewListener {

    // A tap on the front view of the row at position.
    public void onClickFrontView(int position) {
    }

    // Rows dismissed through SwipeListView.dismiss, highest position first.
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
