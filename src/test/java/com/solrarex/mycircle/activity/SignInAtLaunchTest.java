/*
 * Checks that a phone login saved before launch is signed in against an empty stub server, leaving
 * the application's uid set to the new user's id.
 */
package com.solrarex.mycircle.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;

import com.solrarex.mycircle.robo.App;

/** Signed in automatically at launch from the saved login. */
@RunWith(RobolectricTestRunner.class)
public class SignInAtLaunchTest {
	@Test
	public void savedLoginOpensMainTabs() {
		State s = App.server();
		State.User u = s.addUser("13800000001", "secret1", "张三");
		// signIn itself asserts that MainTabActivity opens next.
		App.signIn("13800000001", "secret1");
		assertEquals(String.valueOf(u.id), ((ApplicationCfg) org.robolectric.RuntimeEnvironment.getApplication()).getUid());
	}
}
