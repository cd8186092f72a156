/*
 * Caches a list row's circle-name label and selection checkbox for view reuse.
 */
package com.solrarex.mycircle.activity;

import android.widget.CheckBox;
import android.widget.TextView;

/** ListView的优化中的　缓存　viewholder. */
class Holder {
	TextView tv_circlename;
	CheckBox cb_select;
}
