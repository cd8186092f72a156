package com.solrarex.mycircle.activity;

import android.app.TabActivity;

/**
 * Base of the tab hosts, the TabActivity counterpart of YouMengBaseActivity.
 */
public class MessageTabFather extends TabActivity {
}
