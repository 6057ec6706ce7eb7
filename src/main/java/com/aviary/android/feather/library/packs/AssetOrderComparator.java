/*
 * Orders AssetPack objects by ascending featured order, so 2 comes before 5. Objects of any other
 * type fail the cast.
 */
package com.aviary.android.feather.library.packs;

import java.util.Comparator;

final class AssetOrderComparator implements Comparator
{
	@Override
	public final int compare(  Object lhs,  Object rhs )
	{
		AssetPack p1 = (AssetPack) lhs;
		AssetPack p2 = (AssetPack) rhs;
		return p1.getFeaturedOrder() - p2.getFeaturedOrder();
	}
}
