/*
 * Exports one board's schedule stickers as an iCalendar file and shares it. onPreExecute, on the
 * UI thread, shows a progress dialog, loads the board and its schedule stickers, and opens the
 * output stream. doInBackground builds an ical4j Calendar with one event per sticker and reports a
 * running count. onPostExecute writes the calendar to the stream, closes the stream and dialog,
 * and shares the file. These fields are set in onPreExecute and read by the later steps, so the
 * callback order matters. If the task is cancelled, onCancelled only closes the dialog and stream.
 */
package jp.co.seltarel.petaco.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.Sticker;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VTimeZone;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Created;
import net.fortuna.ical4j.model.property.LastModified;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import net.fortuna.ical4j.model.property.XProperty;

/**
 * ICSファイルのエクスポートを行うタスククラス
 */
public final class IcsExportTask extends AsyncTask<Void, Integer, Calendar> {

	/**
	 * Built once when the class loads, embedding the app version name from AppPreferences2.
	 */
	private static final String PRODID = new StringBuilder()
		.append("-//Example Vendor//Petaco Android ").append(AppPreferences2.getInstance().getVersionName())
		.append("//EN")
		.toString();

	private long bookId;
	private Context context;
	private ProgressDialog progressDialog;

	private OutputStream output;
	private String filePath;

	/**
	 * Board loaded in onPreExecute; its id names the file and fills X-PETACO-BID and each event's
	 * Uid.
	 */
	private ChatRoom book;
	private List<Sticker> stickers;

	public IcsExportTask(Context context, long bookId) {
		this.context = context;
		this.bookId = bookId;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(R.string.exporting_ics);
		progressDialog.show();

		// ボードデータ取得
		book = BoardRepository.findById(bookId);

		// スケジュールデータ取得
		stickers = StickerAccess.listByType(bookId, ContentType.SCHEDULE);
		// With no schedule stickers the dialog is closed at once, but the export still runs and
		// writes a calendar holding only the time zone.
		if (stickers.size() > 0) {
			progressDialog.setMax(stickers.size());
		}
		else {
			progressDialog.dismiss();
		}

		// ストリームオブジェクトの生成
		String formatName = MediaFiles.formatExportName(book.getId(), "petaco-%s-%s.ics");
		try {
			filePath = MediaFiles.getExportPath(formatName);
			output = MediaFiles.openAppendStream(filePath);

		} catch (Exception e) {
			DialogUtil.showToast(R.string.please_reconfirm_storage, Toast.LENGTH_SHORT);
			// A cancelled AsyncTask still starts doInBackground, but buildCalendar's isCancelled
			// check stops before the first event, and onCancelled runs instead of onPostExecute.
			cancel(true);
			Logger.error(e);
		}
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Calendar doInBackground(Void... params) {
		return buildCalendar();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(java.lang.Object[])
	 */
	@Override
	protected final void onProgressUpdate(Integer[] values) {
		progressDialog.setProgress(values[0]);
	}

	/**
	 * Calendarオブジェクトの生成
	 * <ul>
	 * <li>doInbackground実処理
	 * @return Calendar
	 */
	private Calendar buildCalendar() {
		// Calendar生成
		Calendar calendar = new Calendar();
		calendar.getProperties().add(new ProdId(PRODID));
		calendar.getProperties().add(Version.VERSION_2_0);
		calendar.getProperties().add(CalScale.GREGORIAN);
		calendar.getProperties().add(new XProperty("X-PETACO-BID", String.valueOf(book.getId())));

		// タイムゾーン取得
		VTimeZone timezone = TimeZoneRegistryFactory.getInstance()
			.createRegistry()
			.getTimeZone(java.util.Calendar.getInstance().getTimeZone().getID())
			.getVTimeZone();

		// タイムゾーン設定
		calendar.getComponents().add(timezone);

		Date startDate; Date endDate;
		// One reused calendar turns each sticker's millis into a Date before formatting.
		java.util.Calendar sdf = java.util.Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

		int count = 0;
		for (Sticker sticker : stickers) {
			// タスクがキャンセルされた場合
			if (isCancelled()) {
				break;
			}

			// All-day events become date-only values: each millis is formatted as yyyyMMdd in the
			// default time zone and parsed back, so the time of day is dropped.
			if (sticker.isAllDay()) {
				try {
					sdf.setTimeInMillis(sticker.getEventTimeMillis());
					startDate = new Date(dateFormat.format(sdf.getTime()), "yyyyMMdd");

					sdf.setTimeInMillis(sticker.getEventEndMillis());
					endDate = new Date(dateFormat.format(sdf.getTime()), "yyyyMMdd");
				} catch (ParseException p) {
					Logger.callerLocation(p);
					// A parse failure ends the loop early and returns the events built so far.
					return calendar;
				}

			} else {
				// Timed events keep the exact instant as a DateTime.
				startDate = new DateTime(sticker.getEventTimeMillis());
				endDate = new DateTime(sticker.getEventEndMillis());
			}

			// 作成日時・最終更新日時
			Created created = new Created(new DateTime(sticker.getCreatedAt()));
			LastModified modified = new LastModified(new DateTime(sticker.getUpdatedAt()));

			// 予定データ生成
			VEvent event = new VEvent(startDate, endDate, sticker.getContent());
			// The Uid combines user id, board id and sticker id joined by hyphens.
			event.getProperties().add(new Uid(
					String.format("%s-%s-%s@stickers.example", UserSettings.getInstance().getUserId(),
							book.getId(), sticker.getId())));
			// Adds the TZID of the zone component added to the calendar above.
			event.getProperties().add(timezone.getTimeZoneId());
			event.getProperties().add(created);
			event.getProperties().add(modified);

			// 予定追加
			calendar.getComponents().add(event);

			// 進捗更新
			count = count + 1;
			// Sends the count of events built so far; onProgressUpdate moves the dialog to that
			// value.
			publishProgress(new Integer[] { count });
		}

		return calendar;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Calendar calendar) {
		// icsファイルのエクスポート
		CalendarOutputter icsOutputter = new CalendarOutputter();

		try {
			icsOutputter.output(calendar, output);
		} catch (Exception e) {
			DialogUtil.showToast(R.string.please_reconfirm_storage, Toast.LENGTH_SHORT);
			Logger.error(e);
		} finally {
			// The stream is closed even when writing fails, and the file is still shared below.
			closeOutput();
		}

		// 出力したICSファイルを共有相手へインテント送付
		closeOutput();
		File attachFile = new File(filePath);
		// Also runs after a write failure, sharing whatever is at filePath.
		StickerUtils.shareAlbum(book, R.string.export_ics_mail_message, attachFile);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected final void onCancelled() {
		closeOutput();
	}

	/**
	 * ダイアログとストリームを閉じる
	 */
	private void closeOutput() {
		// The isShowing check lets closeOutput run more than once for one export, as onPostExecute
		// does.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// ストリームを閉じる
		if (output != null) {
			try {
				output.close();
			} catch (IOException i) {
				Logger.error(i);
			}
		}
	}

}
