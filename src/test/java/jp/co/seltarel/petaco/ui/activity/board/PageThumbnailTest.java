/*
 * Checks that each page's thumbnail in the page list is drawn from that page's own stickers. The
 * test creates a second page over the server API and posts one memo per page at different spots.
 * It opens the board and idles the main looper until both thumbnail files exist on disk. It then
 * opens the page list and waits until both grid cells show bitmaps. For each cell it samples the
 * thumbnail at both memos' positions scaled by 0.3: its own memo's spot must be non-white and the
 * other's white. Native graphics mode lets the bitmaps hold real drawn pixels.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.PageThumbnailManager;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The page list's thumbnails, each drawn from its page's stickers while the board shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageThumbnailTest {

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	@Test
	public void showsEachPagesThumbnailDrawnFromItsStickers() throws Exception {
		TestApp.startServer();
		CommonReadableObject reply = TestApp.signUpWithBoard("pages");
		long boardId = reply.getObject("board").getLong("id");
		// The first page comes with the sign-up reply; the test creates only the second.
		long firstId = reply.getObject("pages").getArray("pages").getObjectAt(0).getLong("id");
		long secondId = TestApp.call(cb -> ServerApi.getInstance().createPage(cb, boardId, new Board())).getObject("page").getLong("id");
		// a memo top left on the first page, bottom right on the second
		long[] pages = { firstId, secondId };
		for (int i = 0; i < 2; i++) {
			Sticker memo = BoardMenusTest.sticker(ContentType.MEMO, "milk", "{}");
			// x and y are 0.1 for the first page's memo and 0.6 for the second's, both 100 by 100,
			// so the two memos land at separate spots the pixel checks can tell apart.
			memo.setMeta(new JSONObject().put("x", 0.1 + 0.5 * i).put("y", 0.1 + 0.5 * i).put("width", 100).put("height", 100));
			memo.setPageId(pages[i]);
			TestApp.call(cb -> ServerApi.getInstance().createSticker(cb, boardId, memo));
		}

		BoardActivity board = BoardScreen.open(boardId);
		// the board draws a page's thumbnail 3 s after it placed the page's stickers
		TestApp.await("the thumbnails", () -> {
			// Each poll advances the main looper's clock by 500 ms, so the board's delayed drawing
			// comes due within a few polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return thumbnailFile(pages[0]).exists() && thumbnailFile(pages[1]).exists();
		});
		// The memos' placed views give their on-page positions, used below to find where each
		// lands in a thumbnail.
		View[] memos = { BoardScreen.find(board.pageAdapter.getPageLayout(pages[0]), BaseStickerView.class),
				BoardScreen.find(board.pageAdapter.getPageLayout(pages[1]), BaseStickerView.class) };

		GridView menu = (GridView) board.findViewById(R.id.board_menu_gridView);
		// Finds the page-list entry by adapter item, as PageListActivityTest does; the intent the
		// board starts then builds the list.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i) == BoardMenuItem.MENU_PAGE_LIST) {
				menu.performItemClick(null, i, i);
			}
		}
		Intent next = shadowOf(board).getNextStartedActivity();
		PageListActivity list = Robolectric.buildActivity(PageListActivity.class, next).setup().get();
		// A BitmapDrawable in the cell's image view means that cell has loaded its thumbnail
		// bitmap.
		TestApp.await("the thumbnails shown", () -> list.pageGridView.getChildCount() == 2
				&& thumbnail(list, 0).getDrawable() instanceof BitmapDrawable && thumbnail(list, 1).getDrawable() instanceof BitmapDrawable);
		for (int i = 0; i < 2; i++) {
			// Cells follow page order, so cell i pairs with pages[i] and memos[i].
			assertEquals(pages[i], ((Board) list.pageGridView.getChildAt(i).getTag()).getId());
			Bitmap bitmap = ((BitmapDrawable) thumbnail(list, i).getDrawable()).getBitmap();
			// drawn at 30%: the page's own memo shows, the other page's place stays blank
			assertNotEquals(Color.WHITE, at(bitmap, memos[i]));
			// memos[1 - i] belongs to the other page; its spot on this thumbnail must stay white.
			assertEquals(Color.WHITE, at(bitmap, memos[1 - i]));
		}
	}

	/**
	 * The path comes from PageThumbnailManager for the cached page; the file exists once the board
	 * has drawn that page's thumbnail.
	 */
	private static File thumbnailFile(long pageId) {
		return new File(PageThumbnailManager.getInstance().getThumbnailPath(AppGlobalApplication.getBoardManager().getPageCache().getPage(pageId)));
	}

	private static ImageView thumbnail(PageListActivity list, int position) {
		return (ImageView) list.pageGridView.getChildAt(position).findViewById(R.id.page_grid_item_thumbview);
	}

	/** The thumbnail's pixel at the middle of the sticker's place on its page. */
	private static int at(Bitmap bitmap, View sticker) {
		// The sticker's centre in page pixels uses integer division, then is scaled by 0.3; for
		// example, left 100 and width 101 give (100 + 50) * 0.3 = 45.
		return bitmap.getPixel((int) ((sticker.getLeft() + sticker.getWidth() / 2) * 0.3f), (int) ((sticker.getTop() + sticker.getHeight() / 2) * 0.3f));
	}
}
