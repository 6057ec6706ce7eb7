/*
 * Shows a poster dialog for a Notice. The constructor gathers at most three stickers from the
 * notice's item sets, then populateViews fills the background, sticker row, title and message into
 * the layout that onInitViews inflated during the BaseDialog constructor. Clicking close logs the
 * notice id before the base class dismisses, and getId supplies the notice id for the KeyedDialog
 * key.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.Notice;
import jp.co.seltarel.petaco.model.Sticker2;

public final class AlbumDialog extends KeyedDialog implements DialogInterface.OnDismissListener {

	private Notice album;
	private List<Sticker2> photos;

	public AlbumDialog(Context context, Notice album) {
		super(context);

		this.album = album;
		this.photos = new ArrayList<Sticker2>();

		for (long id : album.getItemsetIds()) {
			List<Sticker2> stickers = ItemManager.getInstance().getItemSet(id).getItems();

			for (Sticker2 sticker : stickers) {
				// The loop keeps scanning but only the first three stickers in set order are kept;
				// for sets of 2 and 4 items, both of the first and one of the second.
				if (photos.size() < 3)
					photos.add(sticker);
			}
		}

		// Must run after super, which inflated the poster layout, and after photos is filled.
		populateViews();
	}

	@Override
	protected final void onInitViews() {
		LinearLayout wrapper = (LinearLayout) findViewById(R.id.board_edit_container);
		LayoutInflater.from(context).inflate(R.layout.dialog_poster2, wrapper, true);
	}

	private void populateViews() {

		if (album.getId() == 1) {
			ImageView alienBg = (ImageView) findViewById(R.id.poster_background);
			alienBg.setImageResource(R.drawable.poster_image001);
		}

		LinearLayout stickerSection = (LinearLayout) findViewById(R.id.poster_stickers);

		int margin = context.getResources().getDimensionPixelSize(R.dimen.poster_sticker_margin);

		for (Sticker2 sticker : photos) {
			ImageView stickerView = new ImageView(context);
			stickerView.setImageDrawable(sticker.getDrawable2(context));
			// Zero width with weight 1 splits the row equally among up to three stickers.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			params.setMargins(margin, margin, margin, margin);
			stickerSection.addView(stickerView, params);
		}

		TextView title = (TextView) findViewById(R.id.poster_title);
		title.setText(album.getTitle());

		TextView message = (TextView) findViewById(R.id.poster_message);
		message.setText(album.getMessage());

	}

	@Override
	protected final void bindListeners() {
		super.bindListeners();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {

	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_close:
			ParamMap params = new ParamMap().withLong("id", album.getId());
			// Logged before super.onClick, which dismisses the dialog.
			a_2.logDialogEvent(this, "close", params);
			break;
		}

		super.onClick(v);
	}

	@Override
	public final long getId() {
		return album.getId();
	}
}
