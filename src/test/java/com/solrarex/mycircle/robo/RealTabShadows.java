package com.solrarex.mycircle.robo;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's default shadows for TabActivity, ActivityGroup, TabHost and TabHost.TabSpec replace the
 * framework code with a fake model (getTabHost() returns a new, detached TabHost; child activities are
 * never started). These shadows take their place so that the real framework code runs, with
 * LocalActivityManager starting the tab activities. Registered for every test in robolectric.properties.
 */
@SuppressWarnings("deprecation")
public final class RealTabShadows {
	private RealTabShadows() {}

	/** ShadowActivity.getParent() only returns what a test set; return the real parent (a tab's TabActivity) too. */
	@Implements(Activity.class)
	public static class ActivityWithRealParent extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity set = super.getParent();
			// Otherwise use the framework's mParent field, which the real getParent returns and
			// which is set for an activity started inside a tab.
			return set != null ? set : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/**
	 * Empty subclasses replace Robolectric's default shadows, so the framework's ActivityGroup and
	 * TabActivity code runs and getParent keeps the override above.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ActivityWithRealParent {}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {}

	/**
	 * Empty, so the framework's TabHost runs instead of the default shadow's fake model.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	/** ActivityThread.performLaunchActivity (LocalActivityManager's path) asks this with a null system context. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answers without touching the null context; no activity launched here is a sandbox
			// activity.
			return false;
		}
	}
}
