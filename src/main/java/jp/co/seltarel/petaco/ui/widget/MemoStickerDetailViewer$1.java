/*
 * Click listener for the memo viewer's view-more button. It passes the tags "comment" and "more"
 * to a_2.logScreenEvent with the viewer's context, then calls resetCommentList so the viewer shows
 * every comment.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.view.View;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.Arrays;

final class MemoStickerDetailViewer$1 implements View.OnClickListener
{

    MemoStickerDetailViewer$1(MemoStickerDetailViewer memostickerdetailviewer)
    {
        viewer = memostickerdetailviewer;
    }

    public final void onClick(View view)
    {
        a_2.logScreenEvent(viewer.getContext(), Arrays.asList(new String[] {
            "comment", "more"
        }));
        viewer.resetCommentList();
    }

    private MemoStickerDetailViewer viewer;
}
