/*
 * Stores the newest server announcement in app preferences and queues a dialog for it, and keeps a
 * cache-directory image store whose files are named from a URL. handleAnnounce parses JSON into a
 * CloseMessage. It stores the id, text, button URL and type when the id beats the stored received
 * id, and enqueues an ItemDialog when the id beats the displayed id; showing that dialog records
 * the displayed id. The static preferences field is assigned only in getInstance, so getInstance
 * must run before any preference accessor. The image helpers write and read PNG files under the
 * URL's file name, plus "_r" and "_r_s" variants.
 */
package jp.co.seltarel.petaco.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.CloseMessage;
import jp.co.seltarel.petaco.model.CloseType;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.ReadableException;
import jp.co.seltarel.petaco.ui.dialog.DialogQueueManager;
import jp.co.seltarel.petaco.ui.dialog.ItemDialog;
import jp.co.seltarel.petaco.util.BitmapUtils;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.MediaFiles;
import jp.co.seltarel.petaco.util.OnCompleteListener;

public class AnnounceManager implements OnCompleteListener {
    /**
     * Created lazily by getInstance and set back to null by onComplete.
     */
    private static AnnounceManager instance;
    /**
     * Shared by every static preference getter and setter below; null until the first getInstance
     * call.
     */
    private static AppPreferences preferences;

    private AnnounceManager() {
    }

    /**
     * The first call creates the instance, loads AppPreferences and registers the instance through
     * addDisposable. Later calls return the same object until onComplete clears it.
     */
    public static AnnounceManager getInstance() {
        if (instance == null) {
            synchronized (NoticeManager.class) {
                instance = new AnnounceManager();
                preferences = AppPreferences.getInstance();
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }
        return instance;
    }

    @Override // jp.co.seltarel.petaco.util.OnCompleteListener
    public final void onComplete() {
        // The next getInstance builds a fresh instance and fetches the preferences again.
        instance = null;
    }

    public final void handleAnnounce(Context context, CommonReadableObject json) {
        try {
            final CloseMessage message = new CloseMessage(json);
            // Example: stored received id 5 and displayed id 5, incoming id 6. clearAnnounce
            // resets both to -1, id 6 and its fields are stored, and the next check (6 > -1)
            // enqueues the dialog.
            if (message.getId() > getReceivedAnnounceId()) {
                clearAnnounce();
                setReceivedAnnounceId(message.getId());
                setAnnounceMessage(message.getMessage());
                setAnnounceUrl(message.getButtonUrl());
                setAnnounceType(message.getType());
            }
            // The displayed id changes only in onShow. A dialog that was queued but never shown is
            // therefore queued again when the same id arrives later.
            if (message.getId() > getDisplayedAnnounceId()) {
                ItemDialog dialog = new ItemDialog(context, message);
                DialogInterface.OnShowListener listener = new DialogInterface.OnShowListener() {
                    @Override // android.content.DialogInterface.OnShowListener
                    public final void onShow(DialogInterface arg0) {
                        // Writing the id here, not at enqueue time, marks the announcement as seen
                        // only once the dialog is actually on screen.
                        AnnounceManager.setDisplayedAnnounceId(message.getId());
                    }
                };
                DialogQueueManager.getInstance().enqueue(dialog, listener);
            }
        } catch (ReadableException e) {
            // A JSON parse failure is logged, and nothing is stored or shown.
            Logger.error(e);
        }
    }

    /**
     * Decodes the local file once and writes three PNGs. The full image goes under the URL file
     * name, the cropRoundSmall result under "_r" and the cropRoundLarge result under "_r_s".
     * Writing stops at the first failure and returns false, and files already written stay. Any
     * exception is logged and returns false.
     */
    public static boolean cacheImages(String url, String localPath) {
        try {
            File imageFile = new File(localPath);
            FileInputStream imageFileStream = new FileInputStream(imageFile);
            Bitmap image = BitmapFactory.decodeStream(new ForceSkipInputStream(imageFileStream));
            Bitmap round = BitmapUtils.cropRoundSmall(image);
            Bitmap small = BitmapUtils.cropRoundLarge(image);
            String filename = MediaFiles.getFileNameFromUrl(url);
            // Formatting with "%s" yields the file name unchanged.
            boolean result = writePng(image, String.format("%s", filename));
            if (result) {
                result = writePng(round, String.format("%s_r", filename));
            }
            if (result) {
                return writePng(small, String.format("%s_r_s", filename));
            }
            return result;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Writes one PNG under the plain URL file name, the name that getImage and isCached look up.
     */
    public static boolean cacheImage(String url, String localPath) {
        try {
            File imageFile = new File(localPath);
            FileInputStream imageFileStream = new FileInputStream(imageFile);
            Bitmap image = BitmapFactory.decodeStream(new ForceSkipInputStream(imageFileStream));
            String filename = MediaFiles.getFileNameFromUrl(url);
            return writePng(image, filename);
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    /**
     * Resets each stored field to the default its getter falls back to (-1, null, UNKNOWN),
     * writing only fields not already at that default. Afterwards the getters read as if nothing
     * had been stored.
     */
    public final void clearAnnounce() {
        if (getReceivedAnnounceId() > -1) {
            setReceivedAnnounceId(-1L);
        }
        if (getDisplayedAnnounceId() > -1) {
            setDisplayedAnnounceId(-1L);
        }
        if (getAnnounceMessage() != null) {
            setAnnounceMessage(null);
        }
        if (getAnnounceUrl() != null) {
            setAnnounceUrl(null);
        }
        if (getAnnounceType() != CloseType.UNKNOWN) {
            setAnnounceType(CloseType.UNKNOWN);
        }
        if (getDisplayedAnnounceId() > -1) {
            setDisplayedAnnounceId(-1L);
        }
    }

    /**
     * Returns true when no file exists, so an absent file counts as deleted. Only the base file is
     * removed; the "_r" and "_r_s" files stay.
     */
    public static boolean deleteImage(String url) {
        if (fileExists(MediaFiles.getFileNameFromUrl(url))) {
            return getCacheFile(url).delete();
        }
        return true;
    }

    public static boolean copyImage(String url, String localPath) {
        // The target is the cached-file path for the URL's file name, the same name isCached
        // checks.
        return MediaFiles.moveFile(localPath, MediaFiles.getCachedFilePath(MediaFiles.getFileNameFromUrl(url)));
    }

    public static boolean isCached(String url) {
        return fileExists(MediaFiles.getFileNameFromUrl(url));
    }

    /**
     * Only builds the path, and the file need not exist.
     */
    public static File getCacheFile(String url) {
        File cacheFolder = MediaFiles.getCacheDir();
        File cacheFile = new File(cacheFolder, MediaFiles.getFileNameFromUrl(url));
        return cacheFile;
    }

    public static Bitmap getImage(String url) {
        return loadFromCache(MediaFiles.getFileNameFromUrl(url));
    }

    public static Bitmap getRoundedImage(String url) {
        return loadFromCache(String.format("%s_r", MediaFiles.getFileNameFromUrl(url)));
    }

    public static Boolean hasRoundedImage(String url) {
        return Boolean.valueOf(fileExists(String.format("%s_r", MediaFiles.getFileNameFromUrl(url))));
    }

    public static File getImageFile(String url) {
        File cacheFolder = MediaFiles.getCacheDir();
        File cacheFile = new File(cacheFolder, MediaFiles.getFileNameFromUrl(url));
        return cacheFile;
    }

    public static Bitmap getSmallImage(String url) {
        return loadFromCache(String.format("%s_r_s", MediaFiles.getFileNameFromUrl(url)));
    }

    public static Boolean hasSmallImage(String url) {
        return Boolean.valueOf(fileExists(String.format("%s_r_s", MediaFiles.getFileNameFromUrl(url))));
    }

    /**
     * On any exception the partly written file is deleted, so fileExists and the has* checks do
     * not report a broken image.
     */
    private static boolean writePng(Bitmap image, String filename) {
        File cacheFolder = MediaFiles.getCacheDir();
        File imageFile = new File(cacheFolder, filename);
        try {
            imageFile.createNewFile();
            FileOutputStream out = new FileOutputStream(imageFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (Exception ex) {
            Logger.error(ex);
            try {
                imageFile.delete();
            } catch (Exception e) {
                Logger.error(e);
            }
            return false;
        }
    }

    private static void setReceivedAnnounceId(long id) {
        preferences.putLong("received_announce_id", id);
    }

    private static long getReceivedAnnounceId() {
        // The default of -1 means nothing has been received, so any id of 0 or more counts as
        // newer.
        return preferences.getLong("received_announce_id", -1L);
    }

    private static void setAnnounceMessage(String message) {
        preferences.putString("announce_message", message);
    }

    public static String getAnnounceMessage() {
        return preferences.getString("announce_message", (String) null);
    }

    private static void setAnnounceType(CloseType type) {
        // Stored as the CloseType's int code; getAnnounceType maps the code back, with UNKNOWN's
        // code as the default.
        preferences.putInt("announce_type", type.getCode());
    }

    public static CloseType getAnnounceType() {
        return CloseType.fromCode(preferences.getInt("announce_type", CloseType.UNKNOWN.getCode()));
    }

    private static void setAnnounceUrl(String url) {
        preferences.putString("announce_url", url);
    }

    public static String getAnnounceUrl() {
        return preferences.getString("announce_url", (String) null);
    }


    /**
     * Public because the dialog's show listener in handleAnnounce calls it.
     */
    public static void setDisplayedAnnounceId(long id) {
        preferences.putLong("displayed_announce_id", id);
    }

    private static long getDisplayedAnnounceId() {
        return preferences.getLong("displayed_announce_id", -1L);
    }

    private static Bitmap loadFromCache(String cacheName) {
        File cacheFolder = MediaFiles.getCacheDir();
        File cacheFile = new File(cacheFolder, cacheName);
        // A missing file ends in decodeFile's exception branch, so this returns null.
        return decodeFile(cacheFile);
    }

    public static boolean fileExists(String fileName) {
        try {
            File cacheFolder = MediaFiles.getCacheDir();
            File file = new File(cacheFolder, fileName);
            // Any exception while resolving the cache directory is treated as the file not
            // existing.
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    // On OutOfMemoryError the decode is retried once after a GC.
    public static Bitmap decodeFile(File bitmapFile) {
        // Stays null on every failure path, so each fallback return gives null.
        Bitmap bitmap = null;
        try {
            FileInputStream stream = new FileInputStream(bitmapFile);
            bitmap = BitmapFactory.decodeStream(new ForceSkipInputStream(stream));
            return bitmap;
        } catch (OutOfMemoryError ex) {
            // Requests a collection so the second decode has a chance of fitting in memory.
            System.gc();
            try {
                FileInputStream stream2 = new FileInputStream(bitmapFile);
                bitmap = BitmapFactory.decodeStream(new ForceSkipInputStream(stream2));
                return bitmap;
            } catch (OutOfMemoryError ex2) {
                // A second OutOfMemoryError shows a message dialog and falls through to return
                // null.
                DialogUtil.showMessage(R.string.dialog_message_error_bitmap_over_memory);
            } catch (Exception e2) {
                Logger.error(e2);
                return bitmap;
            }
        } catch (Exception e) {
            Logger.error(e);
            return bitmap;
        }
        return null;
    }
}
