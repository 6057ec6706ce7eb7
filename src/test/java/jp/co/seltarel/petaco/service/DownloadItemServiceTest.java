/*
 * Publishes stamp sets on the test server, runs a settings sync and then runs the
 * DownloadItemService it starts, by hand, as the system would. One test expects a set's items,
 * category names and image files to be stored; the other withholds one item image on the server
 * and expects the set to be refused, leaving no row, no directory and a downloadItemFailed notice.
 * stampSet and syncAndDownload are public and static and depend on no test state.
 */
package jp.co.seltarel.petaco.service;

import android.content.Intent;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.dao.ItemsetStore;
import jp.co.seltarel.petaco.manager.ImageFileManager;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings sync finds newer item sets; the service downloads, checks and stores each. */
@RunWith(RobolectricTestRunner.class)
public class DownloadItemServiceTest {

	@After
	public void tearDown() {
		// Only the server is stopped here; each test starts its own and signs up.
		TestApp.stopServer();
	}

	/** A stamp set (type 2) of two stamps in its own category, as the operator publishes it (its id: the first stamp's). */
	public static JSONObject stampSet(long firstItemId) throws Exception {
		// Item ids are firstItemId and firstItemId + 1, and the image names come from the id: 9101
		// gives stamp_9101 and stamp_9101_s.
		JSONArray items = new JSONArray();
		for (long id = firstItemId; id < firstItemId + 2; id++) {
			items.put(new JSONObject().put("id", id).put("image", "stamp_" + id).put("list_image", "stamp_" + id + "_s")
					.put("size", new JSONArray().put(120).put(120)).put("list_position", new JSONArray().put(id - firstItemId).put(0).put(1).put(1)));
		}
		JSONObject category = new JSONObject().put("id", firstItemId).put("icon_image", "cat_" + firstItemId)
				.put("title", new JSONObject().put("en", "Animals"));
		// The set, its category and its first item share firstItemId, so stampSet(9101) gives set
		// 9101, category 9101 and items 9101 and 9102.
		return new JSONObject().put("id", firstItemId).put("status", 2).put("version", 1).put("type", 2).put("category", category).put("items", items);
	}

	/** Runs the settings sync and then the download service it starts, as the system would, till it stops. */
	public static void syncAndDownload() throws Exception {
		// fetchSettings runs with no callback; the test only waits for the service start it leads
		// to.
		UserSettings.getInstance().fetchSettings(null, false);
		TestApp.await("the download to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric doesn't run started services itself, so the queued intent is taken and the
		// service is created and given it with start id 1.
		DownloadItemService service = Robolectric.buildService(DownloadItemService.class, start).create().startCommand(0, 1).get();
		// The service stopping itself is the end point the test waits for.
		TestApp.await("the download to end", () -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void downloadsNewSets() throws Exception {
		TestApp.startServer();
		TestApp.signUp();
		TestApp.server.addItemset(stampSet(9101));
		syncAndDownload();

		// The set is found through item 9101's itemset id.
		StickerPack set = ItemManager.getInstance().getItemSet(ItemManager.getInstance().getItem(9101).getItemsetId());
		assertEquals(2, set.getItems().size());
		assertEquals("Animals", set.getCategoryNames().get("en"));
		// Files for the items and their thumbnails, and the category icon, must exist on disk.
		assertTrue(new File(ImageFileManager.getInstance().getItemFilePath(set.getItems().get(1))).exists());
		assertTrue(new File(ImageFileManager.getInstance().getItemThumbnailPath(set.getItems().get(0))).exists());
		assertTrue(new File(ImageFileManager.getInstance().getCategoryFilePath(set)).exists());
	}

	@Test
	public void setMissingAnItemImageIsRejected() throws Exception {
		TestApp.startServer();
		TestApp.signUp();
		// addItemset is given stamp_9202.png, the second item's image, which the set is then
		// missing; it returns the set id checked below.
		long setId = TestApp.server.addItemset(stampSet(9201), "stamp_9202.png");
		final AtomicBoolean failed = new AtomicBoolean();
		NotificationCenter.getInstance().addObserver(NotificationEvents.downloadItemFailed, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				failed.set(true);
			}
		});
		syncAndDownload();

		// the notice reaches the main thread on its own message, which may follow the stop
		TestApp.await("the failure notice", failed::get);
		// A refused set leaves no row and no directory; a StickerPack with only its id set is
		// enough to ask for the directory path.
		assertNull(ItemsetStore.findById(setId));
		StickerPack set = new StickerPack();
		set.setId(setId);
		assertFalse(ImageFileManager.getInstance().getItemSetDirectory(set).exists());
	}
}
