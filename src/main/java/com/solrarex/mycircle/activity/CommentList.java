package com.solrarex.mycircle.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Comment list that does not scroll itself: it is as tall as all its rows, for use inside a
 * ScrollView.
 */
public class CommentList extends ListView {

	public CommentList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec can hold (the top two bits carry the mode) makes
		// ListView measure every row, so its height is the sum of its rows.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
