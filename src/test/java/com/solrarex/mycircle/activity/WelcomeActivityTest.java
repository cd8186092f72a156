/*
 * Launches WelcomeActivity with no saved login and checks that it starts LoginOptionsActivity
 * first.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: with no saved login, the launcher opens the sign-in options. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Test
	public void launcherOpensSignInOptions() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Taken without waiting, so the options screen must be started before setup returns.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginOptionsActivity.class.getName(), next.getComponent().getClassName());
		// Building the options screen from that intent fails the test if its setup throws.
		Robolectric.buildActivity(LoginOptionsActivity.class, next).setup();
	}
}
