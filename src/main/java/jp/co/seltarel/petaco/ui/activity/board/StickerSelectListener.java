/*
 * Callback that receives the MenuItem2 picked from a menu; CalendarActivity$4 implements it for
 * the plus menu.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.constants.MenuItem2;

public interface StickerSelectListener {
    void onStickerSelected(MenuItem2 menuitem2);
}
