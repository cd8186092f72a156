package com.solrarex.mycircle.activity;

import android.app.Activity;

/**
 * Base of the app's screens. It was the place of the analytics session hooks; the analytics
 * service is not part of this build, so the screens get plain Activity behaviour.
 */
public class YouMengBaseActivity extends Activity {
}
