/*
 * Pair of callbacks telling a listener when a popup opens and closes.
 */
package jp.co.seltarel.petaco.ui.popup;

public interface PopupVisibilityListener {

    void onShow();

    void onDismiss();
}
