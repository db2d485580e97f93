/*
 * Horizontal AdapterView that lays out adapter items side by side and scrolls them by drag and
 * fling. Touch handling only adds to a pending distance, or starts the Scroller, and then requests
 * a layout; onLayout applies that distance to offset, recycles children that left the view, fills
 * gaps from the adapter and places the children. While a fling runs, each layout posts the next
 * one. Data and size changes mark the list so that the next layout asks the adapter for every
 * child again.
 */
package com.galvilin.t4t.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List that lays its items out left to right and scrolls horizontally. Item views are made only
 * as they come into sight, and views scrolled out are passed back to the adapter as convertView.
 * The list passes itself as the parent to getView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int firstPosition;	// adapter position of the first child
	private int offset;			// left edge of the first child, 0 or less
	private int pendingDx;		// scroll for the next layout, positive moves items left
	/**
	 * Scroller x read at the previous layout; a fling starts at 0, so each difference is the
	 * distance still to move.
	 */
	private int lastFlingX;
	/**
	 * Set by the observer and by onSizeChanged, and cleared by onLayout once all children are
	 * dropped.
	 */
	private boolean dataChanged;
	/**
	 * True once a move passes touchSlop; until then taps reach the children and the gesture
	 * callbacks ignore scrolls and flings.
	 */
	private boolean dragging;
	private float downX;
	private final int touchSlop;
	private final Scroller scroller;
	private final GestureDetector gestures;
	/**
	 * Children taken out of the layout, handed back to getView one at a time as convertView; an
	 * empty queue gives null.
	 */
	private final Queue<View> removedViews = new LinkedList<View>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	/**
	 * Posted rather than called inside onLayout, so the next fling step runs on a later layout
	 * pass.
	 */
	private final Runnable relayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops any running fling, so the list holds still where it is
				// touched.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!dragging)
					return false;
				// distanceX is positive when the finger moves left, the same sign as pendingDx
				// moving items left; the cast drops the fraction of each step.
				pendingDx += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (!dragging)
					return false;
				lastFlingX = 0;
				// The velocity is negated, so a leftward fling (negative velocityX) runs the
				// Scroller toward positive x, which moves items left; the x bounds of half the int
				// range leave it in practice unbounded.
				scroller.fling(0, 0, (int) -velocityX, 0,
						Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				requestLayout();
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// Position and offset start over and all children and recycled views are dropped, so no
		// view made by the old adapter is passed to the new one as convertView.
		firstPosition = 0;
		offset = 0;
		removeAllViewsInLayout();
		removedViews.clear();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Selection is not supported: no view is ever selected, and setSelection ignores its
		// position.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new width changes how many children fit, so the next layout rebuilds them all.
		dataChanged = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null)
			return;
		int count = adapter.getCount();
		int width = getWidth();

		// On a data change all children are asked for again from the same first position
		if (dataChanged) {
			dataChanged = false;
			while (getChildCount() > 0)
				recycle(0);
			// When the data shrank past the first shown position, the list goes back to the start.
			// Example: first position 8 and count now 5 give first position 0 and offset 0.
			if (firstPosition >= count) {
				firstPosition = 0;
				offset = 0;
			}
		}
		if (scroller.computeScrollOffset()) {
			// Adds the Scroller's movement since the last layout. Example: lastFlingX 120 and
			// currX 150 scroll 30 more pixels.
			pendingDx += scroller.getCurrX() - lastFlingX;
			lastFlingX = scroller.getCurrX();
		}
		// Example: offset -20 and pendingDx 30 give -50, so the first child now starts 50 pixels
		// left of the view.
		offset -= pendingDx;
		pendingDx = 0;

		// Recycle children that scrolled out on the left, then on the right
		while (getChildCount() > 0 && offset + getChildAt(0).getMeasuredWidth() <= 0) {
			offset += getChildAt(0).getMeasuredWidth();
			firstPosition++;
			recycle(0);
		}
		// A last child whose left edge is at or past the width is off screen and dropped; offset
		// is unchanged because only the left side moves it.
		while (getChildCount() > 0 && rightEdge()
				- getChildAt(getChildCount() - 1).getMeasuredWidth() >= width)
			recycle(getChildCount() - 1);

		// Fill the gaps; the last item stops at the right edge, the first at the left edge
		fillRight(count, width);
		int edge = rightEdge();
		// At the end of the data with a gap on the right, everything shifts right to close it.
		// Example: edge 900 and width 1000 add 100 to offset.
		if (edge < width && firstPosition + getChildCount() >= count) {
			offset += width - edge;
			scroller.forceFinished(true);
		}
		fillLeft(width);
		// With too few items to fill the width, the shift above can push the first item right of
		// 0; it is pinned at 0 and the right side is refilled.
		if (firstPosition == 0 && offset > 0) {
			offset = 0;
			scroller.forceFinished(true);
			fillRight(count, width);
		}

		// Children are placed end to end from offset, with their tops at 0 and their measured
		// sizes.
		int x = offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		if (!scroller.isFinished())
			post(relayout);
	}

	// offset is the left edge of firstPosition's item, a child or not
	private int rightEdge() {
		int edge = offset;
		for (int i = 0; i < getChildCount(); i++)
			edge += getChildAt(i).getMeasuredWidth();
		return edge;
	}

	private void fillRight(int count, int width) {
		int edge = rightEdge();
		while (edge < width && firstPosition + getChildCount() < count) {
			edge += addChild(firstPosition + getChildCount(), -1).getMeasuredWidth();
			// after a long jump a child can land wholly left of the list: drop it at once
			if (edge <= 0) {
				firstPosition++;
				// The dropped child's right edge becomes the new offset, the left edge of the next
				// position.
				offset = edge;
				recycle(0);
			}
		}
	}

	private void fillLeft(int width) {
		while (offset > 0 && firstPosition > 0) {
			firstPosition--;
			// Each child added at index 0 moves offset left by its width. Example: offset 30 and a
			// new child 100 wide give -70, and the loop stops.
			offset -= addChild(firstPosition, 0).getMeasuredWidth();
			// likewise a child wholly right of the list
			if (offset >= width)
				recycle(0);
		}
	}

	private View addChild(int position, int index) {
		// The oldest recycled view, or null when there is none, is offered as convertView.
		View child = adapter.getView(position, removedViews.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(child, index, params, true);
		// Width is at most the list's width, and height is exactly the list's height.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return child;
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		removedViews.offer(child);
	}

	// Every event goes to the gesture detector; a horizontal drag past the touch slop is taken
	// from the children, while taps still reach them
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = false;
		} else if (!dragging && ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
			// Keeps a scrolling parent, such as a vertical list this view sits in, from taking the
			// rest of the gesture.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = super.dispatchTouchEvent(ev);
		gestures.onTouchEvent(ev);
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging, later events are taken from the children and arrive at onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true keeps the rest of the touch stream coming to this view.
		return true;
	}
}
