/*
 * Three scale choices: width only, height only, or both.
 */
package jp.co.seltarel.petaco.ui.widget;

/**
 * Scale mode
 */
public enum ScaleMode {

	WIDTH,

	HEIGHT,

	BOTH;
}
