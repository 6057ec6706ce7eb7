/*
 * Whether the header is still being pulled or has passed its release point.
 */
package jp.co.seltarel.petaco.ui.widget;

enum PullState {
	PULL, RELEASE
}
