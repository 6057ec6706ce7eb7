/*
 * Sorts views whose params are ItemLayoutParams: views that are not expanded come before expanded
 * ones, and within each group the smaller rowSpan comes first.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.view.View;

import java.util.Comparator;

/**
 * The comparator ordering views by their layout params
 */
final class ViewPositionComparator implements Comparator<Object> {

	@Override
	public final int compare(final Object o1, final Object o2) {
		View v1 = (View) o1;
		View v2 = (View) o2;
		ItemLayoutParams lp1 = (ItemLayoutParams) v1.getLayoutParams();
		ItemLayoutParams lp2 = (ItemLayoutParams) v2.getLayoutParams();
		if (lp1.expanded != lp2.expanded) {
			return lp1.expanded ? 1 : -1;
		}
		return lp1.rowSpan - lp2.rowSpan;
	}
}
