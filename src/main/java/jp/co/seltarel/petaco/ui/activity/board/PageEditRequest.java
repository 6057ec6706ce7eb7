/*
 * API callback sent for MARGIN-page edits. When the request succeeds, it renames the page held by
 * its PageEditListener, using the name and background captured when the dialog was confirmed, and
 * reports true.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.constants.BackgroundType;

final class PageEditRequest extends ApiCallback {
    private PageEditListener parent = null;
    private String text = null;
    private BackgroundType color = null;
    
    PageEditRequest(PageEditListener parent, int version, String text, BackgroundType color) {
        super(1);
        this.parent = parent;
        this.text = text;
        this.color = color;
    }
    
    @Override
    public boolean onSuccess(CommonReadableObject readableObject) {
        parent.owner.getPageRepository().renamePage(parent.page.getId(), text, color);
        return true;
    }
}
