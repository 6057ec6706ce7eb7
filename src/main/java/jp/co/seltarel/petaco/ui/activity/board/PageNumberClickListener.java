/*
 * Opens the page list screen for the current position when a page number is tapped.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;
import android.view.View;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import jp.co.seltarel.petaco.R;

final class PageNumberClickListener implements View.OnClickListener {
    private BoardPagerAdapter owner;
    
    PageNumberClickListener(BoardPagerAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        // The adapter's context must be an Activity. The result comes back to it with request code
        // 3001, and a custom enter transition replaces the default one.
        Activity activity = (Activity) owner.context;
        activity.startActivityForResult(
                ImageEditorLauncher.createListIntent(
                        owner.context, 
                        owner.getCurrentPosition(), 
                        ListMenuType.PAGE_NO), 
                3001
                );
        
        activity.overridePendingTransition(R.anim.animation_activity_appear, R.anim.animation_activity_appeard);
    }
}
