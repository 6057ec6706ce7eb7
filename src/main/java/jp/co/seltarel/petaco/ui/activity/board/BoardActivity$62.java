/*
 * Runs the export chosen in the export dialog for the board whose id was captured at construction.
 * The BoardActivity argument is not kept, so the export tasks receive whatever activity the
 * application reports as current.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.util.CsvExportTask;
import jp.co.seltarel.petaco.util.IcsExportTask;
import jp.co.seltarel.petaco.util.StickerUtils;

final class BoardActivity$62
implements DialogInterface.OnClickListener {
    private long boardId;

    BoardActivity$62(final BoardActivity activity, final long boardId) {
        this.boardId = boardId;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Index 0 exports CSV, 1 exports ICS and 2 exports stickers; any other index does nothing.
        switch (which) {
        case 0:
            new CsvExportTask(AppGlobalApplication.getInstance().getCurrentActivity(), this.boardId).execute(new Void[0]);
            return;

        case 1:
            new IcsExportTask(AppGlobalApplication.getInstance().getCurrentActivity(), this.boardId).execute(new Void[0]);
            return;

        case 2:
            StickerUtils.exportStickers(this.boardId);
            return;

        default:
            return;
        }
    }
}
