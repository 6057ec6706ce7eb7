/*
 * Callback that receives a chosen sticker; StampItemDrawer passes one to its pager adapter.
 */
package jp.co.seltarel.petaco.ui.widget.drawer;

import jp.co.seltarel.petaco.model.Sticker2;

public interface OnStampSelectedListener {
    public void onStampSelected(Sticker2 stamp);
}
