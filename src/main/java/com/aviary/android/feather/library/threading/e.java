/*
 * Every overload ends in a(action, params), which hands the implementer, cast to Context, to
 * a_2.logScreenEvent; an implementer that is not a Context fails with a ClassCastException.
 */
package com.aviary.android.feather.library.threading;

import android.content.Context;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.log.ParamMap;

/**
 * Event logging of a screen: an action, optionally with a suffix and parameters, is logged as
 * "screen/action[/suffix]". The tutorial screens override these to log nothing.
 */
public interface e {

	default void a(String action) {
		a(action, (ParamMap) null);
	}

	default void a(String action, ParamMap params) {
		a_2.logScreenEvent((Context) this, action, params);
	}

	default void a(String action, String suffix) {
		a(action, suffix, null);
	}

	default void a(String action, String suffix, ParamMap params) {
		// For example a("share", "mail") logs the action "share/mail" with no parameters.
		a(action + "/" + suffix, params);
	}
}
