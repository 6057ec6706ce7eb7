/*
 * Callback that receives the integer index of a selected tab.
 */
package jp.co.seltarel.petaco.ui.widget.drawer;

public interface OnTabIndexListener {
    public void onIndexSelected(int index);
}
