/*
 * EditDialog's submit calls onSelected only when name or background changed.
 */
package jp.co.seltarel.petaco.ui.dialog;

import jp.co.seltarel.petaco.constants.BackgroundType;

public interface OnConfirmListener {
	void onSelected(String name, BackgroundType background);
}
