/*
 * Holds one menu cell's label and badge so recycled cells skip the view lookups.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.widget.TextView;

import jp.co.seltarel.petaco.ui.widget.BadgeButton;

/**
 * メニューのレイアウトを保持するクラス
 */
final class MenuViewHolder {
    TextView label;
    BadgeButton badge;
}
