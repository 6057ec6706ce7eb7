/*
 * Base for full-screen, untitled dialogs built on the dialog_base layout with a close button. The
 * constructor sets window features, inflates the layout, then calls the onInitViews and
 * bindListeners hooks, so subclasses add their content there; the default onClick dismisses on
 * close.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jp.co.seltarel.petaco.R;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	protected Context context;
	private View closeButton;

	/**
	 * デフォルト生成子
	 * @param context context
	 */
	public BaseDialog(final Context context) {
		this(context, true);
	}

	/**
	 * コンストラクタ
	 * @param context context
	 * @param isCancelable isCancelable
	 */
	private BaseDialog(final Context context, boolean isCancelable) {
		super(context, R.style.Dialog);
		this.context = context;

		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.setContentView(R.layout.dialog_base);
		this.closeButton = findViewById(R.id.dialog_close);

		// These hooks run inside the constructor, before any subclass field initializers or
		// constructor body, so overrides must not rely on subclass fields.
		this.onInitViews();
		this.bindListeners();
	}

	/**
	 * Subクラスで処理したい実装を提供する
	 */
	protected void onInitViews() {
		// nothing to do.
	}

	protected void bindListeners() {
		closeButton.setOnClickListener(this);
	}

	/**
	 * クリックリスナーの処理
	 * 
	 * @param v
	 *        View
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dialog_close:
			this.dismiss();
			break;
		}

	}

	/**
	 * 閉じる(x)ボタンを隠す
	 */
	public final void hideCloseButton(int k) {
		closeButton.setVisibility(View.GONE);
	}
}
