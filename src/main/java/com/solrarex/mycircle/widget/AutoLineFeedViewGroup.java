package com.solrarex.mycircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit
 * in the width.
 */
public class AutoLineFeedViewGroup extends ViewGroup {

	private int space;

	public AutoLineFeedViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 6 dp between children on a line and between lines, converted to pixels.
		space = (int) (6 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each child may take up to the whole width, with unlimited height.
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = layoutChildren(width, false);
		// The width is always the full size the spec offers.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(r - l, true);
	}

	/** Places the children (when place is set) and returns the height they take. */
	private int layoutChildren(int width, boolean place) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no place and no spacing.
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > left padding test lets a child wider than the line sit alone on its own line
			// instead of leaving an empty line before it.
			if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
				x = getPaddingLeft();
				y += lineHeight + space;
				lineHeight = 0;
			}
			if (place) {
				child.layout(x, y, x + w, y + h);
			}
			// Space is added after every child. The wrap test above uses only x + w, so the last
			// gap of a line never forces a wrap.
			x += w + space;
			lineHeight = Math.max(lineHeight, h);
		}
		// Two 40 px lines with 6 px space and no padding give 40 + 6 + 40 = 86.
		return y + lineHeight + getPaddingBottom();
	}
}
