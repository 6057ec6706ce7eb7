/*
 * Exercises the app's SQLite helper and the stores built on it under Robolectric. A new database
 * must hold its seed item sets and items, and each store must write a row and read the same values
 * back. Two tests instead write a version 5 file by hand before the helper first opens it, so
 * getWritableDatabase must take that file through the upgrade to version 9. The file has to exist
 * before the helper opens it, which is why version5Database runs before getWritableDatabase in
 * those tests.
 */
package jp.co.seltarel.petaco.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.Notice;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;

@RunWith(RobolectricTestRunner.class)
public class FridgeDatabaseHelperTest {

	@Before
	public void freshHelper() {
		// Drop the helper of an earlier test. The stores keep the database they first opened, so
		// the store checks below look rows up by id rather than count them.
		FridgeDatabaseHelper.getInstance().onComplete();
	}

	@Test
	public void createdDatabaseIsSeededAndEveryStoreWritesAndReadsBack() {
		Context context = RuntimeEnvironment.getApplication();

		// seed data: the memo, stamp and special item sets; their items resolve to drawables
		SQLiteDatabase db = FridgeDatabaseHelper.getInstance().getWritableDatabase();
		// A new database holds exactly three item sets and eight items, so a change to the seed
		// data means changing these counts.
		assertEquals(3, DatabaseUtils.queryNumEntries(db, "itemset"));
		assertEquals(8, DatabaseUtils.queryNumEntries(db, "item"));
		// Seeded set 8 reads with status 1, the same status the upgrade test expects for a set 8
		// brought over from version 5.
		assertEquals(1, ItemsetStore.findById(8).getStatus());
		// The first item from loadAll must be a seeded one whose resource name resolves to a
		// drawable in the app's resources.
		Sticker2 seeded = ItemStore2.loadAll().get(0);
		assertEquals("memo_01", seeded.getResource());
		assertNotNull(seeded.getDrawable2(context));

		StickerPack set = new StickerPack();
		set.setId(30);
		set.setType(2);
		set.setStatus(2);
		set.setCreatedAt(1000);
		set.setUpdatedAt(2000);
		// Status and both timestamps are read back one by one to show that save keeps each column.
		ItemsetStore.save(set);
		assertEquals(2, ItemsetStore.findById(30).getStatus());
		assertEquals(1000, ItemsetStore.findById(30).getCreatedAt());
		assertEquals(2000, ItemsetStore.findById(30).getUpdatedAt());

		Sticker2 item = new Sticker2();
		item.setId(300);
		item.setItemsetId(30);
		item.setResource("stamp_01");
		ItemStore2.save(item);
		Sticker2 readItem = null;
		// All items are scanned because the seeded ones come in the same list; the last item with
		// id 300 is kept.
		for (Sticker2 i : ItemStore2.loadAll()) {
			readItem = i.getId() == 300 ? i : readItem;
		}
		assertEquals("stamp_01", readItem.getResource());

		ChatRoom room = new ChatRoom();
		room.setId(5);
		room.setName("family");
		ReadReceipt member = new ReadReceipt();
		member.setId(77);
		member.setReadAt(1234);
		// A member is keyed by its id, and its read time must survive the save, so members are
		// stored with the room.
		room.getMembers().put(77L, member);
		BoardRepository.save(room);
		// the update path: the same id saved again changes the row
		room.setName("home");
		BoardRepository.save(room);
		// Counts boards with id 5; saving the same id twice as two inserts would make this 2
		// instead of 1.
		int rows = 0;
		for (ChatRoom board : BoardRepository.getInstance().loadBoards()) {
			rows += board.getId() == 5 ? 1 : 0;
		}
		assertEquals(1, rows);
		ChatRoom readRoom = BoardRepository.findById(5);
		assertEquals("home", readRoom.getName());
		assertEquals(1234, readRoom.getMembers().get(77L).getReadAt());

		Board page = new Board();
		page.setId(11);
		page.setBoardId(5);
		page.setName("p1");
		// Page 11 is saved under board 5, and listPagesByBoard(5) must return it as its first
		// entry.
		PageAccess.savePage(page);
		assertEquals("p1", PageAccess.listPagesByBoard(5).get(0).getName());

		Sticker sticker = new Sticker();
		sticker.setId(21);
		sticker.setBoardId(5);
		sticker.setContent("milk");
		sticker.setPageId(11);
		// The sticker is read back by the pair of board id and sticker id.
		StickerAccess.save(sticker);
		assertEquals("milk", StickerAccess.findByBoardAndId(5, 21).getContent());

		Badge user = new Badge();
		user.setId(77);
		user.setName("mom");
		ProfileAccess.save(user);
		assertEquals("mom", ProfileAccess.findById(77L).getName());

		// comments come back for their page only, in ascending id order
		CommentStore.save(comment(9, 11, "second"));
		CommentStore.save(comment(3, 11, "first"));
		CommentStore.save(comment(4, 12, "other page"));
		List<String> texts = new ArrayList<String>();
		// load(5, 11) takes board 5 and page 11; id 9 was saved before id 3, so the order comes
		// from the ids rather than the saving order, and comment 4 on page 12 is left out.
		for (BoardPost c : CommentStore.load(5, 11)) {
			texts.add(c.getContent());
		}
		assertEquals(Arrays.asList("first", "second"), texts);

		Notice notice = new Notice();
		notice.setId(2);
		// The notice's list of item set ids must come back as the same list of longs.
		notice.setItemsetIds(new ArrayList<Long>(Arrays.asList(30L)));
		ItemStore.save(notice);
		Notice readNotice = null;
		for (Notice n : ItemStore.load()) {
			readNotice = n.getId() == 2 ? n : readNotice;
		}
		assertEquals(Arrays.asList(30L), readNotice.getItemsetIds());
	}

	/** A version 5 database as an earlier release left it, with or without item set 8. */
	private static void version5Database(boolean withSet8) {
		Context context = RuntimeEnvironment.getApplication();
		// The file name must be the one the helper opens, so the helper finds this file instead of
		// creating a new one.
		File file = context.getDatabasePath("fridge.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The version is kept both in a migrations table and in SQLite's user_version; the upgrade
		// test checks that both end at 9.
		old.execSQL("CREATE TABLE migrations (version TEXT NOT NULL)");
		old.execSQL("INSERT INTO migrations VALUES ('5')");
		// In this layout item sets are keyed by id and is_type together.
		old.execSQL("CREATE TABLE itemset (id INTEGER, is_type INTEGER, status INTEGER, version INTEGER,"
				+ " meta TEXT, category_id INTEGER, created_at INTEGER, updated_at INTEGER, PRIMARY KEY (id, is_type))");
		if (withSet8) {
			// Set 8 is written with status 2; after the upgrade it must read 1.
			old.execSQL("INSERT INTO itemset VALUES (8, 1, 2, 1, '{}', 1, 0, 0)");
		}
		old.execSQL("CREATE TABLE item (id INTEGER, itemset_id INTEGER, meta TEXT, created_at INTEGER, updated_at INTEGER)");
		// This sticker table lacks arrival_status, commented_at and page_id, which the upgrade
		// must add.
		old.execSQL("CREATE TABLE sticker (id INTEGER, board_id INTEGER, s_type INTEGER, content TEXT)");
		old.execSQL("CREATE TABLE board (id INTEGER PRIMARY KEY, name TEXT, members TEXT, since INTEGER)");
		old.setVersion(5);
		// Closing the file lets the helper open it afresh and run its upgrade.
		old.close();
	}

	@Test
	public void upgradeFromVersion5KeepsItemsetsAndMovesSet8UnderANotice() {
		version5Database(true);

		SQLiteDatabase db = FridgeDatabaseHelper.getInstance().getWritableDatabase();

		assertEquals(9, db.getVersion());
		Cursor cursor = db.rawQuery("SELECT version FROM migrations", null);
		cursor.moveToFirst();
		assertEquals(9, cursor.getInt(0));
		cursor.close();
		// Both DAOs are made new here; the upgrade must leave item set 8 and a row with id 1 for
		// BoardDao, each with status 1.
		assertEquals(1, new ItemsetDaoImpl().findById(8).getStatus());
		assertEquals(1, new BoardDao().findById(1).getStatus());
		List<String> columns = new ArrayList<String>();
		cursor = db.rawQuery("PRAGMA table_info(sticker)", null);
		while (cursor.moveToNext()) {
			columns.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		assertTrue(columns.containsAll(Arrays.asList("arrival_status", "commented_at", "page_id")));
	}

	@Test
	public void upgradeWithoutSet8StillOpensTheDatabase() {
		version5Database(false);

		SQLiteDatabase db = FridgeDatabaseHelper.getInstance().getWritableDatabase();

		assertEquals(9, db.getVersion());
		// Without set 8 the upgrade must still finish, and it must not create a set 8.
		assertNull(new ItemsetDaoImpl().findById(8));
	}

	/**
	 * Builds a comment on board 5; the page id goes into the sticker id, which is the field
	 * CommentStore.load(board, page) filters on.
	 */
	private static BoardPost comment(long id, long pageId, String text) {
		BoardPost comment = new BoardPost();
		comment.setId(id);
		comment.setBoardId(5);
		comment.setStickerId(pageId);
		comment.setContent(text);
		return comment;
	}
}
