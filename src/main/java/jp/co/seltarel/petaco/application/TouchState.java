/*
 * Two phases of the rotate/scale gesture: idle or editing.
 */
package jp.co.seltarel.petaco.application;

enum TouchState {
	NONE,
	EDITING
}
