/*
 * A touch-driven state machine moves among DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and
 * REFRESHING. setState maps each state to the header's arrow, spinner and tip text, and hides or
 * fully shows the header through its top padding; during a pull, onTouchEvent sets the padding
 * itself. Once REFRESHING, only onRefreshComplete returns the list to DONE.
 */
package com.solrarex.mycircle.activity;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh list. Its refresh header is list row 0, added before any other header. The
 * screen owns the scroll listener and passes the first visible row in with setFirstItemIndex;
 * a pull is taken only while that row is 0 and a listener is set.
 */
public class TimeLineListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** Finger travel per pixel of header travel. */
	private static final int RATIO = 3;

	private View headView;
	private ImageView iv_arrow;
	private ProgressBar pb_refresh;
	private TextView tv_tips;
	private TextView tv_lastUpdated;
	/**
	 * Measured once in the constructor; a top padding of minus this value hides the header above
	 * the list.
	 */
	private int headHeight;
	private int state = DONE;
	private int firstItemIndex = 0;
	/**
	 * True from the first event seen with the list at the top until the finger lifts; startY is
	 * the y at that moment.
	 */
	private boolean recorded = false;
	private int startY;
	private OnRefreshListener refreshListener;

	public TimeLineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_headview, null);
		iv_arrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		pb_refresh = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tv_tips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		tv_lastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with UNSPECIFIED before any layout, so the natural height is known for hiding.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(unspecified, unspecified);
		headHeight = headView.getMeasuredHeight();
		// The false argument makes the header row not selectable.
		addHeaderView(headView, null, false);
		// DONE sets the padding to -headHeight, so the list starts with the header hidden.
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setFirstItemIndex(int firstVisibleItem) {
		firstItemIndex = firstVisibleItem;
	}

	/** Called by the screen when the reload has finished. */
	public void onRefreshComplete() {
		setState(DONE);
		// Shown as month-day hour:minute in the default locale.
		tv_lastUpdated.setText("最近更新:"
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts recording only when the first row reaches 0,
				// so the pull is measured from there.
				if (!recorded && firstItemIndex == 0) {
					recorded = true;
					startY = y;
				}
				if (recorded && state != REFRESHING) {
					// Example with headHeight 60: 150 px of finger travel gives pull 50,
					// PULL_TO_REFRESH and padding -10; 180 px gives 60, RELEASE_TO_REFRESH and
					// padding 0; 240 px gives 80 and padding 20, stretching the header.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pull - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real lift starts a refresh; ACTION_CANCEL falls through to DONE.
				if (state == RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state != REFRESHING) {
					setState(DONE);
				}
				recorded = false;
				break;
			}
		}
		// Every event still reaches ListView, so normal scrolling works during and after a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		pb_refresh.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		iv_arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		iv_arrow.setImageResource(state == RELEASE_TO_REFRESH ? R.drawable.pull_up_arrow
				: R.drawable.pull_down_arrow);
		if (state == RELEASE_TO_REFRESH) {
			tv_tips.setText("松开刷新");
		} else if (state == REFRESHING) {
			tv_tips.setText("正在刷新...");
			// REFRESHING shows the whole header, while PULL_TO_REFRESH keeps the padding that
			// onTouchEvent set.
			headView.setPadding(0, 0, 0, 0);
		} else {
			tv_tips.setText("下拉刷新");
			if (state == DONE) {
				headView.setPadding(0, -headHeight, 0, 0);
			}
		}
	}
}
