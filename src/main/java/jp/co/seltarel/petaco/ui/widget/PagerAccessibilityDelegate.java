/*
 * Reports a BaseViewPager to accessibility services as a scrollable container when its adapter
 * holds more than one page, and lets those services page it. Events and node info carry the
 * pager's class name. Node info gets scroll-forward and scroll-backward actions only in directions
 * the pager can scroll, and performAccessibilityAction turns those actions into setCurrentItem
 * calls one page away.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * The delegate to augment BaseViewPager accessibility
 */
final class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {

	/** the pager using this delegate */
	private BaseViewPager pager;

	/**
	 * Constructor
	 * @param pager - the pager
	 */
	PagerAccessibilityDelegate(final BaseViewPager pager) {
		this.pager = pager;
	}

	@Override
	public final void onInitializeAccessibilityEvent(
			final View host, final AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		event.setClassName(BaseViewPager.class.getName());
		AccessibilityRecordCompat record = AccessibilityRecordCompat.obtain();
		record.setScrollable(hasMultiplePages());
		// The item count and the from and to indexes are set only for scroll events, and only when
		// an adapter exists; both indexes equal the current page.
		if (event.getEventType()
				== AccessibilityEvent.TYPE_VIEW_SCROLLED
				&& pager.adapter != null) {
			record.setItemCount(pager.adapter.getCount());
			record.setFromIndex(pager.currentItem);
			record.setToIndex(pager.currentItem);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public final void onInitializeAccessibilityNodeInfo(
			final View host, final AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(BaseViewPager.class.getName());
		info.setScrollable(hasMultiplePages());
		// Direction 1 checks scrolling toward the next page; -1 checks scrolling toward the
		// previous page.
		if (pager.canScrollHorizontally(1)) {
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
		if (pager.canScrollHorizontally(-1)) {
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public final boolean performAccessibilityAction(final View host,
			final int action, final Bundle args) {
		// Actions the base delegate handles win; only unhandled actions reach the switch.
		if (super.performAccessibilityAction(host, action, args)) {
			return true;
		}
		switch (action) {
		case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
			// Returns false, reporting the action as unhandled, when the pager cannot scroll that
			// way.
			if (pager.canScrollHorizontally(1)) {
				pager.setCurrentItem(pager.currentItem + 1);
				return true;
			}
			return false;
		case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
			if (pager.canScrollHorizontally(-1)) {
				pager.setCurrentItem(pager.currentItem - 1);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * Checks if the pager has multiple pages
	 * @return true if the pager has more than one page
	 */
	private boolean hasMultiplePages() {
		return pager.adapter != null
				&& pager.adapter.getCount() > 1;
	}
}
