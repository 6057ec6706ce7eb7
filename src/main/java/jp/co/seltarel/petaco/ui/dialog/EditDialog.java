/*
 * Dialog for editing a board's name and background. The BaseDialog constructor inflates
 * dialog_board_edit through onInitViews, then this constructor stores the model and binds the name
 * field and background spinner to it. OK submits: the confirm listener is called only if name or
 * background changed, an ok event is logged and the dialog dismisses; close is logged after the
 * base class dismisses. Showing logs a Flurry event.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.util.StringChecks;

public class EditDialog extends BaseDialog implements DialogInterface.OnDismissListener {

	protected EditText nameField;
	private Spinner colorSpinner;
	private ColorSpinnerAdapter adapter;
	protected OnConfirmListener listener = null;

	private Board model;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *        context
	 */
	public EditDialog(final Context context, final Board model) {
		super(context);

		this.model = model;
		// Needs the model set first and the layout already inflated by super.
		this.bindViews();
	}

	public final void setListener(final OnConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onInitViews() {
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.board_edit_container);
		LayoutInflater.from(context).inflate(R.layout.dialog_board_edit, wrapper, true);
	}

	protected void bindViews() {
		this.nameField = (EditText) findViewById(R.id.board_name);
		this.nameField.setText(this.model.getName());

		this.colorSpinner = (Spinner) findViewById(R.id.board_background_selector);
		List<BackgroundType> types = Arrays.asList(BackgroundType.values());
		this.adapter = new ColorSpinnerAdapter(this, context, R.layout.dialog_spinner_item, types);
		this.colorSpinner.setAdapter(adapter);
		// Uses the stored background value as the spinner position, while hasChanged compares it
		// with the selected type's id.
		this.colorSpinner.setSelection(this.model.getBackground());
	}


	/**
	 * 各イベントリスナーのセット
	 */
	@Override
	protected void bindListeners() {
		super.bindListeners();
		// Registers itself for dismiss events; setting another dismiss listener later replaces it.
		this.setOnDismissListener(this);
		this.findViewById(R.id.dialog_ok).setOnClickListener(this);
	}

	/**
	 * クリックリスナーの処理
	 * 
	 * @param v
	 *        View
	 */
	@Override
	public void onClick(View v) {
		// The base call runs first, so close dismisses before its event is logged; OK is not
		// handled there.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dialog_ok:
			this.submit();
			break;
		case R.id.dialog_close:
			a_2.trackDialogEvent(this, "close");
			break;
		}
	}

	protected void submit() {
		if (this.hasChanged() && this.listener != null) {
			this.listener.onSelected(nameField.getText().toString(), getSelectedColor());
		}
		a_2.logDialogEvent(this, "ok", new ParamMap()
			.with("name", StringChecks.isNullOrEmpty(nameField.getText()) ? "n" : "y")
			.withInt("bg", getSelectedColor().getId()));
		this.dismiss();
	}

	protected final BackgroundType getSelectedColor() {
		return this.adapter.getItem(this.colorSpinner.getSelectedItemPosition());
	}

	protected final boolean hasChanged() {
		// True if the field text differs from the model name or the selected type's id differs
		// from the model background.
		return !StringChecks.equals(this.model.getName(), this.nameField.getText())
			|| this.model.getBackground() != this.getSelectedColor().getId();
	}

	@Override
	public void show() {
		FlurryAgent.logEvent(a_2.dialogEventName(this));
		super.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
