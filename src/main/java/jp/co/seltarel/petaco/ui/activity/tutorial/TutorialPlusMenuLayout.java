/*
 * A PlusMenuLayout that lets only one item, chosen through setEnableMenu, act. Releasing any other
 * item deselects instead, and close only proceeds while that item is selected. Screen tracking,
 * event tracking and the hint are all no-ops.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.ui.activity.board.PlusMenuLayout;

public class TutorialPlusMenuLayout
    extends PlusMenuLayout
{

    public TutorialPlusMenuLayout(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
    }

    @Override
    protected final void releaseMenu(MenuItem2 menuitem2)
    {
        // Compared by reference; until setEnableMenu is called, every non-null item is deselected
        // instead of released.
        if(menuitem2 != enabledMenu)
            deselectMenu();
        else
            super.releaseMenu(menuitem2);
    }

    @Override
    public final void close()
    {
        // Otherwise close is ignored, so the menu stays open until the enabled item is selected.
        if(getSelectedMenuType() == enabledMenu)
            super.close();
    }

    public void setEnableMenu(MenuItem2 menuitem2)
    {
        enabledMenu = menuitem2;
    }

    @Override
    protected final void trackScreen(String s)
    {
    }

    @Override
    protected final void trackEvent(String s, ParamMap parammap)
    {
    }

    @Override
    protected final void showHint()
    {
    }

    private MenuItem2 enabledMenu;
}
