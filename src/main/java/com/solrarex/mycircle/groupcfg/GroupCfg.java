package com.solrarex.mycircle.groupcfg;

/**
 * Start-up configuration hook, run first by WelcomeActivity. No code in the app reads a setting
 * that it would make, so there is nothing for it to set.
 */
public class GroupCfg {

	/**
	 * Does nothing, so calling it again or from anywhere else has no effect.
	 */
	public static void init() {
	}
}
