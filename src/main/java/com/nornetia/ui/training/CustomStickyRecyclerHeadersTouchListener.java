/*
 * Reports single taps on the headers that a sticky-header decoration draws over a RecyclerView. It
 * can be limited to taps that fall horizontally within one child view of the header.
 * onInterceptTouchEvent feeds each event to a GestureDetector whose SingleTapDetector finds the
 * header through the decoration. It also intercepts an ACTION_DOWN that lands on a header, so the
 * row underneath does not get it. With no header listener set, nothing is intercepted.
 */
package com.nornetia.ui.training;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.util.LogUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

class CustomStickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {

  private static final String TAG =
      LogUtils.makeLogTag(CustomStickyRecyclerHeadersTouchListener.class);
  private final GestureDetector mTapDetector;
  private final RecyclerView mRecyclerView;
  private final StickyRecyclerHeadersDecoration mDecor;
  private StickyRecyclerHeadersTouchListener.OnHeaderClickListener mOnHeaderClickListener;
  /**
   * -1 means no child filter: a tap anywhere on the header counts.
   */
  private int mViewResIdToCatch = -1;

  public CustomStickyRecyclerHeadersTouchListener(RecyclerView recyclerView,
      StickyRecyclerHeadersDecoration decor, int viewResIdToCatch) {
    mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
    mRecyclerView = recyclerView;
    mDecor = decor;
    mViewResIdToCatch = viewResIdToCatch;
  }

  public CustomStickyRecyclerHeadersTouchListener(RecyclerView recyclerView,
      StickyRecyclerHeadersDecoration decor) {
    this(recyclerView, decor, -1);
  }

  /**
   * If the adapter does not implement StickyRecyclerHeadersAdapter this throws; the tap handler
   * catches the exception and logs it.
   */
  private StickyRecyclerHeadersAdapter getAdapter() {
    if (!(mRecyclerView.getAdapter() instanceof StickyRecyclerHeadersAdapter)) {
      throw new IllegalStateException(
          "A RecyclerView with StickyRecyclerHeadersTouchListener requires a StickyRecyclerHeadersAdapter");
    }
    return (StickyRecyclerHeadersAdapter) mRecyclerView.getAdapter();
  }

  public void setOnHeaderClickListener(
      StickyRecyclerHeadersTouchListener.OnHeaderClickListener listener) {
    mOnHeaderClickListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    if (mOnHeaderClickListener == null) {
      return false;
    }
    // The detector reports a handled event for a single tap on a header and for any double tap,
    // because onDoubleTap returns true. Such events are intercepted.
    final boolean tapDetectorEaten = this.mTapDetector.onTouchEvent(event);
    if (tapDetectorEaten) {
      return true;
    }
    final int action = event.getAction();
    final boolean isDown = (action == MotionEvent.ACTION_DOWN);
    // Claiming the down press over a header keeps the row drawn beneath it from reacting.
    final boolean isIntercepting =
        isDown && mDecor.findHeaderPositionUnder((int) event.getX(), (int) event.getY())
            != -1;
    return isIntercepting;
  }

  @Override
  public void onTouchEvent(RecyclerView rv, MotionEvent event) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }

  private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      final int position = mDecor.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
      if (position != -1) {
        try {
          final View headerView = mDecor.getHeaderView(mRecyclerView, position);
          final long headerId = getAdapter().getHeaderId(position);
          // Only the x coordinate is compared, using the child's getX(), which is relative to its
          // parent within the header.
          if (mViewResIdToCatch != -1) {
            View view = headerView.findViewById(mViewResIdToCatch);
            if (view != null && view.getVisibility() == View.VISIBLE
                && view.getX() <= e.getX() && view.getX() + view.getWidth() >= e.getX()) {
              mOnHeaderClickListener.onHeaderClick(headerView, position, headerId);
            }
          } else {
            mOnHeaderClickListener.onHeaderClick(headerView, position, headerId);
          }
          // The tap is also passed to the header view itself, after any listener call.
          headerView.onTouchEvent(e);
          return true;
        } catch (Exception ex) {
          LogUtils.LOGE(TAG, "Treat tap on section list failed: " + ex.getMessage(), ex);
          return false;
        }
      }
      return false;
    }

    /**
     * Returning true marks double taps as consumed, so they are intercepted too.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      return true;
    }
  }
}
