/*
 * Receives the Board that ConfirmationDialog holds when its OK button is tapped.
 */
package jp.co.seltarel.petaco.ui.dialog;

import jp.co.seltarel.petaco.model.Board;

public interface OnConfirmListener2 {
  public void onConfirm(Board model);
}
