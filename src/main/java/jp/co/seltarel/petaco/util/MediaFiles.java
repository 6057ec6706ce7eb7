/*
 * Resolves cache paths, creates directories, and saves or copies images into a petaco folder on
 * external storage, registering each with the MediaStore. The cache paths use the external cache
 * when storage is mounted, otherwise a fallback directory. Gallery saves go through
 * getPetacoDirectory, then the file write, then insertMediaRecord. The copy, move and delete
 * helpers log exceptions and return false. Export paths combine a chat room's display name, a
 * timestamp and an exports subfolder.
 */
package jp.co.seltarel.petaco.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.ChatRoom;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public final class MediaFiles {

	/**
	 * Produces 14 digits, year through seconds; formatExportName uses it.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale
			.getDefault());

	public static String getFileNameFromUrl(String url) {
		Pattern extractParamsPattern = Pattern.compile("^(.+)(\\?.+)$");

		Matcher matchParams = extractParamsPattern.matcher(url);
		if (matchParams.find()) {
			url = matchParams.group(1);
		}

		Pattern extractFileNamePattern = Pattern.compile("^.*/(.+)$");
		Matcher matchFileName = extractFileNamePattern.matcher(url);

		if (matchFileName.find()) {
			return matchFileName.group(1);
		}

		return null;
	}
	
	public static File getCacheFile(String fileName) {
		String path = getCacheDirPath();
		File dir = new File(path);

		File file = new File(dir, fileName);
		return file;
	}

	/**
	 * A URL that yields no name passes null as the child name, and the File constructor then
	 * throws NullPointerException.
	 */
	public static File getCacheFileForUrl(String url) {
		return getCacheFile(getFileNameFromUrl(url));
	}

	public static String getCachePath(String fileName) {
		String path = getCacheDirPath();

		path += File.separator;
		path += fileName;
		return path;
	}

	public static String getCacheDirPath() {
		Context context = AppGlobalApplication.getInstance();
		File dir = context.getExternalCacheDir();
		String path = null;

		// The external cache is used only when storage is mounted and getExternalCacheDir returned
		// a directory. Otherwise the external storage root is used, unlike getCacheRootPath, which
		// falls back to the internal cache.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && dir != null) {
			path = dir.getPath();
		} else {
			dir = Environment.getExternalStorageDirectory();
			path = dir.getPath();
		}
		return path;
	}

	/**
	 * Appends subDir under the cache root without creating it; for example, "img" gives "<cache
	 * root>/img".
	 */
	public static String getCachedFilePath(String subDir) {
		String path = getCacheRootPath();

		path += File.separator;
		path += subDir;

		return path;
	}

	/**
	 * Returns a File indicating the cache directory on the external storage if possible. If it is not available then
	 * internal one will be returned instead.
	 */
	public static File getCacheDir() {
		String path = getCacheRootPath();
		File file = new File(path);

		return file;
	}

	private static String getCacheRootPath() {
		Context context = AppGlobalApplication.getInstance();
		File dir = context.getExternalCacheDir();
		String path = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && dir != null) {
			path = dir.getPath();
			
		} else {
			dir = context.getCacheDir();
			path = dir.getPath();
		}
		return path;
	}

	/**
	 * File.mkdir creates only the last level, so the parent must already exist; otherwise the
	 * result is null.
	 */
	public static File getOrCreateSubdir(String parent, String subdir) {
		File childDir = new File(parent + File.separator + subdir);

		return ensureDirectory(childDir);
	}

	/**
	 * Returns the given directory, creating it with {@link File#mkdir()} if it does not exist yet. If the directory can
	 * not be made or there is already a file with the same name, then null is returned instead.
	 */
	public static File ensureDirectory(File dir) {
		if (!dir.exists()) {
			if (!dir.mkdir()) {
				dir = null;
			}
		} else if (!dir.isDirectory()) {
			dir = null;
		}

		return dir;
	}

	/**
	 * Returns null when storage is not mounted or mkdir fails, and with notify set each failure
	 * also shows an alert. An existing entry is returned unchanged.
	 */
	private static File getPetacoDirectory(boolean notify) {
		File dir = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String petacoDir = Environment.getExternalStorageDirectory().toString() + File.separator + "petaco";

			dir = new File(petacoDir);
			if (!dir.exists()) {
				if (!dir.mkdir()) {
					if (notify) {
						DialogUtil.showMessage(R.string.message_unable_access_storage);
					}
					dir = null;
				}
			}
		} else {
			// Failed to access External Storage
			if (notify) {
				DialogUtil.showMessage(R.string.message_storage_not_exist);
			}
		}

		return dir;
	}

	public static Uri saveBitmapToGallery(Bitmap bitmap, boolean notify) {
		// generate the file name and set its destination to the petaco directory
		Uri galleryUri = null;

		File dir = getPetacoDirectory(true);

		if (dir != null) {
			// The name has one-second resolution, so a second save within the same second finds
			// the file present. createNewFile then returns false and the method returns null
			// without writing.
			String timestamp = createTimestampName();
			String filename = timestamp + ".png";
			File destFile = new File(dir, filename);

			// create the image and save it
			try {
				if (destFile.createNewFile()) {
					Logger.debug(destFile.getPath());
					FileOutputStream os = new FileOutputStream(destFile);
					// PNG is lossless, so the quality value has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					os.close();
					galleryUri = insertMediaRecord(timestamp, filename, destFile);
				}
			} catch (Exception e) {
				// Any write or insert failure is logged and shown as an alert, and the method
				// returns null.
				Logger.error(e);
				DialogUtil.showMessage(R.string.message_unable_access_storage);
			}
		}

		return galleryUri;
	}

	public static Uri copyImageToGallery(File srcFile, boolean notify) {
		File dir = getPetacoDirectory(true);

		// For a source named "photo.jpg" the target is "<timestamp>-photo.png" with title
		// "<timestamp>-photo". The bytes are copied unchanged; only the name carries .png.
		String timestamp = createTimestampName();
		String basename = FilenameUtils.removeExtension(srcFile.getName());
		String imageTitle = timestamp + "-" + basename;
		String imageName = imageTitle + ".png";

		// dir may be null, in which case nothing is copied and null is returned.
		File destFile = new File(dir, imageName);

		// The null check runs first, so no copy is tried when the folder is unavailable.
		if (dir == null || !MediaFiles.copyFile(srcFile.getPath(), destFile.getPath())) {
			return null;
		}
		return insertMediaRecord(imageTitle, imageName, destFile);
	}

	/**
	 * Stores the file's absolute path in DATA and the current time as DATE_TAKEN, then returns the
	 * provider's URI for the new row.
	 */
	private static Uri insertMediaRecord(String title, String imageName, File destFile) {
		// media record of PETACO will be inserted to mediastroage to reflect new file information
		long datetaken = System.currentTimeMillis();
		ContentValues values = new ContentValues(7);

		ContentResolver resolver = AppGlobalApplication.getInstance().getContentResolver();

		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, imageName);
		values.put(Images.Media.DATE_TAKEN, datetaken);
		values.put(Images.Media.MIME_TYPE, "image/png");
		values.put(Images.Media.DATA, destFile.getPath());

		return resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static String createTimestampName() {
		return DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString();
	}

	public static String getPathFromUri(Uri fileUri) {
		String fileName = null;

		ContentResolver resolver = AppGlobalApplication.getInstance().getContentResolver();

		String[] filePathColumn = { MediaColumns.DATA };
		String selection = null;
		String[] selectionArgs = null;

		// Only DATA is projected, so it is read at index 0. A null cursor falls back to the URI's
		// own path, and an empty cursor leaves the result null.
		Cursor cursor = resolver.query(fileUri, filePathColumn, selection, selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = 0;
					fileName = cursor.getString(columnIndex);
				}
			} finally {
				cursor.close();
			}
		} else {
			fileName = fileUri.getPath();
		}

		return fileName;
	}

	public static boolean deleteFile(File file) {
		boolean result = false;

		try {
			result = file.delete();
		} catch (Exception ex) {
			Logger.error(ex);
		}

		return result;
	}

	public static boolean moveFile(String src, String dest) {
		boolean result = false;

		File srcFile = new File(src);
		File destFile = new File(dest);

		try {
			// renameTo can fail, for example across file systems; the copy below is the fallback
			// in that case.
			result = srcFile.renameTo(destFile);
		} catch (Exception ex) {
			Logger.error(ex);
		}

		if (!result) {
			// 파일 이동에 실패할 경우 Copy를 시도한다.
			try {
				result = MediaFiles.copyFile(src, dest);
				// The source is deleted only when the copy succeeded.
				if (result) {
					srcFile.delete();
				}
			} catch (Exception ex) {
				Logger.error(ex);
			}
		}

		return result;
	}

	public static boolean copyFile(String src, String dest) {
		boolean result = false;

		try {
			File srcFile = new File(src);
			File destFile = new File(dest);
			// Commons IO overwrites an existing destination, and any exception makes the method
			// return false.
			FileUtils.copyFile(srcFile, destFile);
			result = true;
		} catch (Exception ex) {
			Logger.error(ex);
		}

		return result;
	}

	/**
	 * Deletes children depth first and stops at the first one that cannot be removed, leaving the
	 * directory in place. A missing path returns false.
	 */
	public static boolean deleteRecursively(File file) {
		boolean result = false;

		if (file.exists()) {
			if (file.isFile()) {
				result = file.delete();
			} else if (file.isDirectory()) {
				boolean success = true;
				File[] files = file.listFiles();
				for (File f : files) {
					if (!deleteRecursively(f)) {
						success = false;
						break;
					}
				}

				if (success) {
					result = file.delete();
				} else {
					result = false;
				}
			}
		}

		return result;
	}

	public static boolean fileExists(String path) {
		final File f = new File(path);
		return f.exists();
	}

	public static FileOutputStream openAppendStream(String path) throws FileNotFoundException {
		// Append mode keeps existing bytes and writes after them; a missing file is created.
		return new FileOutputStream(path, true);
	}

	/**
	 * Uses the petaco folder without alerts and ensures an exports subfolder exists. For example,
	 * exportName "a.txt" gives "<root>/petaco/exports/a.txt".
	 */
	public static String getExportPath(String exportName) {
		File rootDir = MediaFiles.getPetacoDirectory(false);
		MediaFiles.getOrCreateSubdir(rootDir.getPath(), "exports");
		return String.format("%s/%s/%s", rootDir, "exports", exportName);
	}

	/**
	 * format receives the display name of the room found by userId, then the timestamp; for
	 * example, "%s_%s.txt" gives "<name>_<timestamp>.txt".
	 */
	public static String formatExportName(long userId, String format) {
		ChatRoom room = BoardRepository.findById(userId);
		String nameXdate = timestampFormat.format(new Date(System.currentTimeMillis()));
		return String.format(format, room.getDisplayName(), nameXdate);
	}
}
