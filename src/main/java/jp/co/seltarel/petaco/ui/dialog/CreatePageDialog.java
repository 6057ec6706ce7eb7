/*
 * Board creation dialog extending EditDialog with a usage spinner. Picking a usage fills the name
 * field with a default title and, for most usages, selects part of it with the keyboard shown. On
 * OK the keyboard is hidden, the listener hears name and background only if they differ from the
 * model, and a board event logs mode, usage and whether a name was given.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.AdapterView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.widget.SelectableSpinner;

public final class CreatePageDialog extends EditDialog implements DialogInterface.OnDismissListener {

	/**
	 * Field initializers run after the EditDialog constructor returns, so bindViews, which that
	 * constructor calls, must not read these; spinner callbacks after construction see them set.
	 */
	final int maxLength = getContext().getResources().getInteger(R.integer.board_name_max_length);
	/**
	 * -1 means no usage was chosen; submit logs it as is.
	 */
	int selectedPosition = -1;

	private PageMode mode;
	private SelectableSpinner spinner;

	public CreatePageDialog(Context context, Board model, PageMode mode) {
		super(context, model);
		// Assigned after super, so mode is still null while bindViews runs; only submit reads it.
		this.mode = mode;
	}

	@Override
	protected final void onInitViews() {
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.board_edit_container);
		LayoutInflater.from(context).inflate(R.layout.dialog_board_create, wrapper, true);
	}

	@Override
	protected final void bindListeners() {
		super.bindListeners();
	}

	@Override
	protected final void bindViews() {
		super.bindViews();

		spinner = (SelectableSpinner) findViewById(R.id.board_usage_spinner);
		// 使い方スピナーの設定
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
				getContext(), R.array.board_usages, R.layout.spinner_item_title);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public final void onItemSelected(AdapterView <? > parent, View view, int position, long id) {
					selectedPosition = position;

					switch (position) {
					case 0: // 自由にする
						// Default title is the current time formatted with the board-created-at
						// pattern.
						String title = a_2.formatDate(R.string.crop_board_created_at_format, System.currentTimeMillis());
						nameField.setText(title);
						break;
					case 1: // 予定を書く
						nameField.setText(getContext().getResources().getString(R.string.board_usage_schedule));
						// Selects a fixed two-character range, offsets 5 to 7 on Korean devices
						// and 0 to 2 otherwise, inside the usage title.
						if (DeviceManager.getInstance().isKorean()) {
							selectText(5, 7);
						} else {
							selectText(0, 2);
						}
						break;
					case 2: // TODOリスト
						nameField.setText(getContext().getResources().getString(R.string.board_usage_todo));
						if (DeviceManager.getInstance().isKorean()) {
							selectText(5, 7);
						} else {
							selectText(0, 2);
						}
						break;
					case 3: // 気持ち
						nameField.setText(getContext().getResources().getString(R.string.board_usage_feeling));
						if (DeviceManager.getInstance().isKorean()) {
							selectText(5, 7);
						} else {
							selectText(0, 2);
						}
						break;
					case 4: // 日記にする
						String myName = UserSettings.getInstance().getUser().getName();
						String modelNameB = getContext().getResources().getString(R.string.board_usage_diary);
						String titleB = String.format(modelNameB, myName);
						// Trims the name so the title reaches exactly maxLength: the template
						// length minus 2 for the placeholder gives otherLength, and the name keeps
						// maxLength - otherLength - 1 characters plus an ellipsis; with maxLength
						// 20 and an 8-character template, otherLength is 6 and a 30-character name
						// becomes 13 characters plus the ellipsis.
						if (titleB.length() > maxLength) {
							int otherLength = modelNameB.length() - 2;
							myName = myName.substring(0, maxLength - (otherLength + 1)) + "\u2026";
							titleB = String.format(modelNameB, myName);
						}
						nameField.setText(titleB);
						// Selects the first myName.length() characters, which is the name when the
						// template begins with it.
						selectText(0, myName.length());
						break;
					case 5: // 恋人タイムライン
						String lovername = UserSettings.getInstance().getUser().getName();
						String modelNameC = getContext().getResources().getString(R.string.board_usage_lover);
						String titleC = String.format(modelNameC, lovername);
						if (titleC.length() > maxLength) {
							int otherLength = modelNameC.length() - 2;
							lovername = lovername.substring(0, maxLength - (otherLength + 1)) + "\u2026";
							titleC = String.format(modelNameC, lovername);
						}
						nameField.setText(titleC);
						selectText(0, lovername.length());
						break;
					case 6: // フリー（空白）
						nameField.setText(getContext().getResources().getString(R.string.board_usage_free));
						break;
					}
			}

			@Override
			public final void onNothingSelected(AdapterView <? > parent) {
			}
		});
	}

	/**
	 * Sets the selection, then makes the field focusable, focuses it and forces the soft keyboard
	 * open so typing replaces the selection.
	 */
	final void selectText(int begin, final int end) {
		nameField.setSelection(begin, end);

		Context context = getContext();
		View v = nameField;

		// テキストボックスにフォーカスをセットする。
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();

		// ソフトキーボードを表示する。
		InputMethodManager m = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_ok:
			Context ctx = getContext();
			View emittance = nameField;
			final InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Hidden here, before super.onClick submits and dismisses, while the field still has a
			// window token.
			imm.hideSoftInputFromWindow(emittance.getWindowToken(), 0);
			break;
		}

		super.onClick(v);
	}

	@Override
	protected final void submit() {
		if (this.hasChanged() && this.listener != null) {
			this.listener.onSelected(nameField.getText().toString(), getSelectedColor());
		}
		a_2.logEvent("board", mode == PageMode.INSERT ? "menu/createpage" : "createpage", new ParamMap()
			.withInt("usage", selectedPosition)
			.with("name", nameField.getText().toString().length() > 0 ? "y" : "n"));
		this.dismiss();
	}
}
