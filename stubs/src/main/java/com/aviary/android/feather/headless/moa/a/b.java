package com.aviary.android.feather.headless.moa.a;

/**
 * Stand-in for one entry of the Aviary SDK's pack index (obfuscated headless.moa.a.b): b() is its
 * file name. c() gives an empty index to read one into.
 */
public class b {

	private final String name;

	public b( String name ) {
		this.name = name;
	}

	public String b() {
		return name;
	}

	public static a c() {
		return new a();
	}
}
