/*
 * Checks that UniqueStickerList keeps one sticker per id across adds, and that an id can come back
 * once it has been removed.
 */
package jp.co.seltarel.petaco.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniqueStickerListTest {

	@Test
	public void idsStayUniqueThroughAddAllAndTakeBackAfterAnyRemoval() {
		UniqueStickerList list = new UniqueStickerList();
		list.addAll(Arrays.asList(sticker(1), sticker(2), sticker(1)));
		list.addAll(Arrays.asList(sticker(2), sticker(3)));
		// Ids 1, 2, 1 and then 2, 3 should leave 1, 2 and 3.
		assertEquals(3, list.size());

		list.clear();
		list.add(sticker(1));
		list.remove(list.getFirst());
		list.add(sticker(1));
		list.addIfNew(sticker(2));
		// Id 1 is re-added after its removal and id 2 is new, so two remain.
		assertEquals(2, list.size());
	}

	private static Sticker sticker(long id) {
		Sticker sticker = new Sticker();
		sticker.setId(id);
		return sticker;
	}
}
