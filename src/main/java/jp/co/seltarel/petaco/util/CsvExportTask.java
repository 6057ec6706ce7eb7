/*
 * Exports a board's memo stickers to a Shift_JIS CSV file and then passes that file to
 * StickerUtils.shareAlbum. onPreExecute runs first on the UI thread: it shows a horizontal
 * progress dialog, loads the board and its memo stickers, opens the writer and writes the header
 * row. doInBackground then appends one quoted row per sticker and publishes a running count.
 * onPostExecute or onCancelled closes the dialog and the writer. The board, the sticker list and
 * the writer are fields set in onPreExecute and read by the later steps, so the code relies on
 * AsyncTask calling them in that order.
 */
package jp.co.seltarel.petaco.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.model.Sticker;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public final class CsvExportTask extends AsyncTask {
    private ProgressDialog progressDialog;
    private Context context;
    private List<Sticker> stickers;
    private ChatRoom board;
    private PrintWriter writer;
    private String filePath;
    private long boardId;

    @Override
    protected Object doInBackground(Object... arg0) {
        int i = 0;
        for (Sticker sticker: stickers) {
            if (isCancelled()) {
                break;
            }

            // match author id with username
            ReadReceipt readReceipt = board.getMembers().get(sticker.getAuthorId());
            // A sticker whose author has no entry in the board's member map gets an empty
            // ReadReceipt, so its row is still written, with whatever user name a new ReadReceipt
            // holds.
            if (readReceipt == null) {
                readReceipt = new ReadReceipt();
            }

            // format csv line with `readReceipt`
            String csvLine = toCsvLine(new String[] { readReceipt.getUserName(),
                    DateFormatUtils.ISO_DATETIME_TIME_ZONE_FORMAT.format(sticker.getCreatedAt()),
                    sticker.getContent().replaceAll("\"", "\"\"") });
            // Each row has three quoted fields. Double quotes in the body are doubled first, so a
            // body of a"b is written as "a""b" and the surrounding quotes stay balanced.
            writer.append(csvLine);

            // Progress counts finished rows, from 1 up to stickers.size(), which matches the
            // dialog maximum set in onPreExecute.
            publishProgress(++i);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Closing the PrintWriter flushes its buffered rows, so it must happen before the file is
        // shared; otherwise the shared file could be incomplete.
        closeResources();

        File file = new File(filePath);
        StickerUtils.shareAlbum(board, R.string.send_memos, file);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        Integer progress = (Integer) values[0];
        progressDialog.setProgress(progress);
    }

    public CsvExportTask(Context context, long boardId) {
        this.context = context;
        this.boardId = boardId;
    }

    @Override
    protected void onPreExecute() {
        // show progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.exporting_dialog_message);
        progressDialog.show();

        board = BoardRepository.findById(boardId);
        stickers = StickerAccess.listByType(boardId, ContentType.MEMO);

        // With no memos, the dialog is dismissed but the task still runs, so a file holding only
        // the header row is written and shared.
        if (stickers.size() > 0) {
            progressDialog.setMax(stickers.size());
        } else {
            // dismiss progress dialog (nothing to export)
            progressDialog.dismiss();
        }

        String filename = MediaFiles.formatExportName(board.getId(), "petaco-%s-%s.csv");
        try {
            filePath = MediaFiles.getExportPath(filename);

            String headers = toCsvLine(new String[] {
                    context.getString(R.string.memo_author_name_header),
                    context.getString(R.string.memo_created_at_header),
                    context.getString(R.string.memo_body_header) });

            FileOutputStream file = new FileOutputStream(filePath);
            // Any failure here, including an unsupported encoding, shows a toast and cancels the
            // task, so it ends through onCancelled rather than onPostExecute.
            writer = new PrintWriter(new OutputStreamWriter(file, "Shift_JIS"));
            writer.append(headers);
        } catch (Exception e) {
            DialogUtil.showToast(R.string.memo_export_failed, Toast.LENGTH_SHORT);
            cancel(true);
            Logger.error(e);
        }
    }

    @Override
    protected void onCancelled() {
        closeResources();
    }

    private static String toCsvLine(String[] line) {
        // Wraps every field in quotes and joins them with ",". For example, {a, b} becomes "a","b"
        // followed by a newline.
        return  "\"" + StringUtils.join(line, "\",\"") + "\"\n";
    }

    private void closeResources() {
        // The dialog may already have been dismissed in onPreExecute when there was nothing to
        // export.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // writer stays null if opening the file failed.
        if (writer != null) {
            writer.close();
        }
    }
}
