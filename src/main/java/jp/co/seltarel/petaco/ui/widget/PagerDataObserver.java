package jp.co.seltarel.petaco.ui.widget;

import android.database.DataSetObserver;

/**
 * The observer to pager adapter data changes
 */
final class PagerDataObserver extends DataSetObserver {

	/** the pager using this observer */
	private BaseViewPager pager;

	/**
	 * Constructor
	 * @param pager - the pager using the observer
	 */
	PagerDataObserver(final BaseViewPager pager) {
		this.pager = pager;
	}

	@Override
	public final void onChanged() {
		// Both a change and an invalidation go through the same refresh path on the pager.
		pager.dataSetChanged();
	}

	@Override
	public final void onInvalidated() {
		pager.dataSetChanged();
	}
}
