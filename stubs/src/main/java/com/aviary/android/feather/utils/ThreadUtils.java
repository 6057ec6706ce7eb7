package com.aviary.android.feather.utils;

import android.os.Bundle;

import com.aviary.android.feather.library.packs.ApplicationType;

import java.util.Map;

/**
 * Stand-in for the result the Aviary SDK's plugin tasks return (filed under this name): the
 * installed plugins by package name, and a bundle for the rest (the tasks put their "delta" list).
 */
public final class ThreadUtils {

	public final Map<String, ApplicationType> installed;
	public final Bundle bundle = new Bundle();

	public ThreadUtils( Map<String, ApplicationType> installed ) {
		this.installed = installed;
	}
}
