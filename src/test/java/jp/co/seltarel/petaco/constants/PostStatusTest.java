/*
 * Checks that every PostStatus survives getValue then fromValue, and that values no status owns,
 * such as 99 or -1, read as NONE.
 */
package jp.co.seltarel.petaco.constants;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PostStatusTest {

	@Test
	public void valueRoundTripsAndUnknownReadsAsNone() {
		for (PostStatus status : PostStatus.values()) {
			assertEquals(status, PostStatus.fromValue(status.getValue()));
		}
		assertEquals(PostStatus.NONE, PostStatus.fromValue(99));
		assertEquals(PostStatus.NONE, PostStatus.fromValue(-1));
	}
}
