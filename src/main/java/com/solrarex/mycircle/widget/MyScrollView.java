package com.solrarex.mycircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports scrolling to an OnScrollListener: onScroll while it moves, and once
 * it has come to rest onTop at the top, otherwise onBottom (when the end of the content is
 * shown) followed by onStop. Content that fits without scrolling shows its end too: a layout
 * that leaves it so reports onBottom, once for each content height.
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onTop();

		void onScroll();

		void onBottom();

		void onStop();
	}

	/** How long the position must stay unchanged to count as stopped, in ms. */
	private static final int STOP_DELAY = 100;

	/** Scroll position at the last stop. */
	public int y1;
	private View view;
	private OnScrollListener onScrollListener;

	private Runnable stopCheck = new Runnable() {
		public void run() {
			// y1 is stored even when no listener is set.
			y1 = getScrollY();
			if (onScrollListener == null) {
				return;
			}
			// At the top only onTop is reported, with no onStop.
			if (y1 == 0) {
				onScrollListener.onTop();
				return;
			}
			// Until getView() has been called, view is null, so no onBottom is reported, only
			// onStop.
			if (view != null && y1 + getHeight() >= view.getMeasuredHeight()) {
				onScrollListener.onBottom();
			}
			onScrollListener.onStop();
		}
	};

	/** Content height at the last onBottom for content that fits. */
	private int fitHeight = -1;

	private Runnable fitCheck = new Runnable() {
		public void run() {
			if (onScrollListener != null && view != null && view.getMeasuredHeight() <= getHeight()
					&& view.getMeasuredHeight() != fitHeight) {
				fitHeight = view.getMeasuredHeight();
				onScrollListener.onBottom();
			}
		}
	};

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the content view whose end counts as the bottom. */
	public void getView() {
		view = getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Removing before posting lets several layouts in one pass run the check once.
		removeCallbacks(fitCheck);
		post(fitCheck);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll();
			// Each scroll pushes the check back, so it runs only once the position has been left
			// alone for STOP_DELAY ms.
			removeCallbacks(stopCheck);
			postDelayed(stopCheck, STOP_DELAY);
		}
	}
}
