/*
 * Owns the app's single SQLite database file, fridge.db, at schema version 9. A new database runs
 * the raw schema script, seeds the itemset and item tables from raw scripts when they are missing
 * or empty, and records version 9 in the migrations table. On upgrade, the number stored in
 * migrations, not the version SQLiteOpenHelper reports, picks the starting case of a fall-through
 * switch, so every later step also runs, all inside one transaction. The schema text is read once
 * when the shared instance is built, and onComplete drops that instance so the next getInstance
 * builds another.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.Notice;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.sticker.ItemKind;
import jp.co.seltarel.petaco.sticker.UnlockChecker;
import jp.co.seltarel.petaco.util.OnCompleteListener;

import org.apache.commons.io.IOUtils;

/**
 * フリッジ固有のデータベースのヘルパークラス
 */
public class FridgeDatabaseHelper extends SQLiteOpenHelper implements OnCompleteListener {

    /**
     * Shared instance, volatile so that the double-checked creation in getInstance hands other
     * threads a fully built helper.
     */
    private static volatile FridgeDatabaseHelper instance = null;

    private String dbName;

    private int version;

    private String schemaSql;

    /**
     * Reads the whole schema script into memory up front, and an IOException here propagates to
     * getInstance. The version given to SQLiteOpenHelper and kept in the field is the literal 9,
     * which decides whether onCreate or onUpgrade runs.
     */
    private FridgeDatabaseHelper(Context context, String name, int version,
                                 int schema_resource_id) throws IOException {
        super(context, name, null, 9);
        dbName = name;
        this.version = 9;
        schemaSql = IOUtils.toString(context.getResources().openRawResource(
                R.raw.schema));
    }

    /**
     * Builds the helper on first call with the application context. If construction fails, the
     * error is logged and null is returned, and because instance stays null the next call tries
     * again.
     */
    public static FridgeDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (FridgeDatabaseHelper.class) {
                if (instance == null) {
                    try {

                        instance = new FridgeDatabaseHelper(
                                AppGlobalApplication.getInstance(), "fridge.db", 9,
                                R.raw.schema);
                    } catch (Exception e) {
                        Logger.error(e);
                    }

                }
            }
        }
        return instance;
    }

    @Override
    public void onComplete() {
        // Clearing the field lets the next getInstance create a fresh helper and read the schema
        // text again.
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("Trying to create database table.");
        Logger.info("Database Name : %s", dbName);
        // executeScript logs and rethrows SQL errors, so a broken schema script stops creation
        // before seeding and the version record run.
        executeScript(db, schemaSql);

        Logger.info("Trying to insert default values.");
        // A table that already has rows is left as it is, so only missing or empty tables get seed
        // data.
        seedTableIfNeeded(db, "itemset", R.raw.item_set);
        seedTableIfNeeded(db, "item", R.raw.item);

        // Stores 9, so a later onUpgrade finds this database needs no steps up to that version.
        recordMigrationVersion(db, this.version);
    }

    private static void executeScript(SQLiteDatabase db, String sql) {
        try {
            // Statements are split on every semicolon, so the script must not contain a semicolon
            // inside a single statement. For example, "CREATE TABLE a(x); INSERT INTO a
            // VALUES(1);" gives two statements plus an empty trailing piece, which the trim and
            // check skip.
            String[] sqls = sql.split(";");
            for (String query : sqls) {
                query = query.trim();
                if (query.equals("")) {
                    continue;
                }
                Logger.debug("Exec Query: %s", query);
                db.execSQL(query);
            }
        } catch (Exception e) {
            Logger.error(e);
            throw e;
        }
    }

    /**
     * Logs only after execSQL returns, so a failing statement throws without a log line here.
     */
    private static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
        Logger.debug("execSQL:%s", sql);
    }

    private static boolean hasColumn(SQLiteDatabase db, String tableName,
                                     String columnName) {
        Logger.debug("havingColumn with tablename(%s) , columnName(%s)",
                tableName, columnName);
        Cursor c = db.rawQuery(
                String.format("PRAGMA table_info('%s')", tableName), null);

        try {
            c.moveToFirst();

            if (c == null || c.getCount() == 0) {
                return false;
            }

            final int nameColumnIndex = c.getColumnIndex("name");

            while (c.moveToNext()) {
                if (columnName.equals(c.getString(nameColumnIndex))) {
                    Logger.debug("hasColumn -> %s", columnName);
                    return true;
                }
            }
        } finally {
            c.close();
        }

        return false;
    }

    /**
     * Any failure, such as a table that does not exist, counts as empty, which makes
     * seedTableIfNeeded run the seed script.
     */
    private static boolean isTableEmpty(SQLiteDatabase db, String tableName) {
        try {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + tableName,
                    null);
            cursor.moveToFirst();
            return cursor.getInt(0) == 0;
        } catch (Exception e) {
            Logger.error(e);
            return true;
        }
    }

    /**
     * Looks in sqlite_master for exactly one table row with this name, and a query error is logged
     * and reported as absent.
     */
    private static boolean tableExists(SQLiteDatabase db, String tableName) {
        try {
            Cursor cursor = db
                    .rawQuery(
                            "SELECT name FROM sqlite_master WHERE type='table' AND name='"
                                    + tableName + "'", null);
            cursor.moveToFirst();
            return cursor.getCount() == 1;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All upgrade steps and the new version record commit together. If anything throws,
        // endTransaction runs without the success mark and every step is rolled back.
        db.beginTransaction();
        try {

            Logger.info("Upgrading database from version " + oldVersion
                    + " to " + newVersion
                    + ", which will destroy all old data");

            // Creating the table when it is absent lets the read below work on any older database,
            // which then reads as -1.
            db.execSQL(
                    String.format(
                            "CREATE TABLE IF NOT EXISTS %s ('%s' TEXT NOT NULL)",
                            "migrations", "version"));

            // マイグレーション済みのバージョンを読み出す
            int oldMigrationVersion = -1;

            // Only the first row is read, with limit 1, and recordMigrationVersion leaves the
            // table at one row.
            Cursor rowsCursor = db.query("migrations", null, null,
                    null, null, null, null, "1");

            if (rowsCursor.moveToFirst()) {
                oldMigrationVersion = rowsCursor.getInt(rowsCursor
                        .getColumnIndex("version"));
            }

            rowsCursor.close();

            Logger.info("oldMigrationVersion %d    oldVersion %d   newVersion %d",
                    oldMigrationVersion, oldVersion, newVersion);

            // Compares the stored number with 9. A database already at 9 or above skips every
            // step, but its version row is still rewritten below.
            if (oldMigrationVersion >= this.version) {
                Logger.info("no database migration needed");
            } else {

                // Cases have no break, so execution falls through from the matching case to the
                // end. For example, a stored 6 drops the sticker and board tables, reruns the
                // schema, adds commented_at if it is absent, reruns the schema again and then runs
                // the version 8 steps. A stored -1, meaning no row, runs every step from seeding
                // onward.
                switch (oldMigrationVersion) {

                    case -1:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        seedTableIfNeeded(db, "itemset", R.raw.item_set);
                        seedTableIfNeeded(db, "item", R.raw.item);
                    }
                    case 5: {
                        // Guarded by hasColumn, so the ALTER and the index creation run only for a
                        // table that lacks the column.
                        if (!hasColumn(db, "sticker", "arrival_status")) {
                            execSql(
                                    db,
                                    String.format(
                                            "ALTER TABLE %s ADD %s INTEGER DEFAULT %s",
                                            "sticker", "arrival_status",
                                            PostStatus.NONE.getValue()));
                            execSql(
                                    db,
                                    String.format(
                                            "CREATE INDEX %s ON %s(%s)",
                                            "sticker_index4", "sticker",
                                            "arrival_status"));
                        }
                    }
                    case 6: {
                        execSql(db, "DROP TABLE sticker");
                        execSql(db, "DROP TABLE board");
                        // Runs the full schema script again after the drops, the same text
                        // onCreate uses to build a new database.
                        runResourceScript(db, R.raw.schema);
                    }
                    case 7: {
                        if (!hasColumn(db, "sticker", "commented_at")) {
                            execSql(
                                    db,
                                    String.format(
                                            "ALTER TABLE %s ADD %s INTEGER DEFAULT %s",
                                            "sticker", "commented_at",
                                            0));
                        }
                        runResourceScript(db, R.raw.schema);
                    }
                    case 8: {
                        applyVersion8Migration(db);
                    }

                    default:
                        // Do Nothing.
                        break;
                }

                Logger.info("Upgraded from %s to %s", oldVersion, newVersion);
            }

            // Written inside the transaction, so the stored version changes only if every step
            // above succeeded.
            recordMigrationVersion(db, this.version);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row before inserting, which leaves the table with one version row.
     */
    private static void recordMigrationVersion(SQLiteDatabase db, int version) {
        db.delete("migrations", null, null);
        ContentValues values = new ContentValues(1);
        values.put("version", version);
        db.insert("migrations", null, values);
        Logger.info("SCHEMA_MIGRATIONS %s", version);
    }

    /**
     * Runs the seed resource when the table is absent, empty, or cannot be counted.
     */
    private void seedTableIfNeeded(SQLiteDatabase db, String tableName,
                                   int resourceId) {
        if (!tableExists(db, tableName) || isTableEmpty(db, tableName)) {
            runResourceScript(db, resourceId);
        }
    }

    /**
     * リソースIDで指定したスクリプトを実行
     */
    private void runResourceScript(SQLiteDatabase db, int resourceId) {
        // Loads the raw resource through the application context. A read failure is only logged
        // and the caller goes on, while SQL errors from executeScript still propagate.
        Context context = AppGlobalApplication.getInstance();
        try {
            executeScript(db, IOUtils.toString(context.getResources()
                    .openRawResource(resourceId)));
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    private void applyVersion8Migration(SQLiteDatabase db) {
        boolean needsPostInsert = false;

        // Resets since to 0 and members to an empty string on every board row.
        execSql(db, String.format("UPDATE %s SET %s = 0, %s = ''", "board",
                "since", "members"));

        // Add column if needed.
        if (!hasColumn(db, "board", "status")) {
            execSql(db, String.format("ALTER TABLE %s ADD %s INTEGER DEFAULT %s",
                    "board", "status", 0));
        }

        // Receipts are added only when a positive user_id is stored, and the default 0 skips this
        // step.
        long userId = AppPreferences.getInstance().getLong(
                "user_id", 0);

        if (userId > 0) {
            GroupDao groupDao = new GroupDaoImpl(db);
            // Each room's member map gets an entry keyed by this user, replacing any earlier entry
            // for that key, and the room is saved back through the same database handle.
            for (ChatRoom chatRoom : groupDao.findAll()) {
                Map<Long, ReadReceipt> readReceipts = chatRoom.getMembers();

                ReadReceipt receipt = new ReadReceipt();
                receipt.setReadAt(userId);

                readReceipts.put(userId, receipt);

                chatRoom.setMembers(readReceipts);

                groupDao.save(chatRoom);
            }
        }

        runResourceScript(db, R.raw.schema);

        // Migrate status
        List<Integer> maybeUnlocked = Arrays.asList(24, 25, 26);

        for (Integer itemId : maybeUnlocked) {
            if (UnlockChecker.getInstance().isUnlocked(ItemKind.STICKER_MEMO,
                    itemId)) {
                needsPostInsert = true;
            }
        }

        ItemsetDao itemsetDao = new ItemsetDaoImpl(db);
        // findById returns null when row 8 is missing, and the status step is then skipped.
        StickerPack itemset = itemsetDao.findById(8L);
        if (itemset != null && itemset.getStatus() == 2) {
            needsPostInsert = true;

            itemset.setStatus(1);
            // save goes through BaseDao's insert-or-update, so the existing row 8 is written back
            // with status 1.
            itemsetDao.save(itemset);
        }

        // A single notice with id 1 and status 1 is saved when either check set the flag, however
        // many items matched.
        if (needsPostInsert) {
            Notice notice = new Notice();
            notice.setId(1L);
            notice.setStatus(1);

            BoardDao boardDao = new BoardDao(db);
            boardDao.save(notice);
        }
    }
}
