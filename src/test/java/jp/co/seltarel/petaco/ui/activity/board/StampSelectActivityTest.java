/*
 * After a stamp set is added to the server and downloaded, picking a stamp from the plus menu must
 * post a stamp sticker on the board's current page. The test checks the stored type, style and
 * page id.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.service.DownloadItemServiceTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Plus menu -> stamp shows the downloaded sets; the picked stamp is posted on the page. */
@RunWith(RobolectricTestRunner.class)
public class StampSelectActivityTest {

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	@Test
	public void addStampSticker() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("stamps").getObject("board").getLong("id");
		// The set is built from id 9301, and the test then clicks item 9302, so the set must hold
		// an item with that id.
		TestApp.server.addItemset(DownloadItemServiceTest.stampSet(9301));
		DownloadItemServiceTest.syncAndDownload();
		BoardActivity board = BoardScreen.open(boardId);
		Activity picker = BoardScreen.pick(board, MenuItem2.MENU_STAMP);

		MemoStickerEditActivityTest.clickItem(picker.getWindow().getDecorView(), 9302L);
		BoardScreen.returnResult(board, picker);

		TestApp.await("the post", () -> TestApp.server.getStickers(boardId).length() == 1);
		JSONObject posted = TestApp.server.getStickers(boardId).getJSONObject(0);
		assertEquals(ContentType.STAMP.getFlags(), posted.getInt("type"));
		// The picked item's id is stored as style, inside the meta JSON string.
		assertEquals(9302L, new JSONObject(posted.getString("meta")).getLong("style"));
		// The sticker must land on the page the board currently shows.
		assertEquals(board.pageAdapter.getCurrentPageItem().getId(), posted.getLong("page_id"));
	}
}
