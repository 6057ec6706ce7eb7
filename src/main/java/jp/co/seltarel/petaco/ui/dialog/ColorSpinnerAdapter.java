/*
 * Spinner adapter that renders each BackgroundType as icon plus title, using the owning
 * EditDialog's layout inflater; the collapsed view and the drop-down rows share one binding.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.BackgroundType;

public final class ColorSpinnerAdapter extends ArrayAdapter<BackgroundType> {

	private EditDialog owner;
	private List<BackgroundType> items;
	private int layoutRes;

	public ColorSpinnerAdapter(
			EditDialog owner, Context context, int resource, List objects) {
		super(context, R.layout.dialog_spinner_item, objects);

		this.owner = owner;
		this.items = objects;
		this.layoutRes = R.layout.dialog_spinner_item;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	private View bindView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as is; new ones are inflated unattached so the parent still
		// supplies layout params.
		if (convertView == null) {
			convertView = this.owner.getLayoutInflater().inflate(layoutRes, parent, false);
		}

		// Reads from the list passed to the constructor; position must be below its size.
		BackgroundType item = this.items.get(position);
		((ImageView) convertView.findViewById(R.id.item_image))
				.setImageResource(item.getIconResId());
		((TextView) convertView.findViewById(R.id.item_text))
				.setText(item.getTitleResId());

		return convertView;
	}
}
