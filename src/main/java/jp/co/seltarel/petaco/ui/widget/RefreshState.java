/*
 * Refresh progress of the pull header, driven by PullRefreshHeader's callbacks.
 */
package jp.co.seltarel.petaco.ui.widget;

enum RefreshState {
	IDLE,
	PULLING,
	OVER_REFRESHPOINT,
	UPDATING,
	COMPLETED,
}
