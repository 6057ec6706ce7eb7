/*
 * Handles taps on the trailing page's add button: it plays a short press effect on the tapped view
 * and asks the adapter to append a page.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

final class AddPlusClickListener implements View.OnClickListener {
    private BoardPagerAdapter owner;
    
    AddPlusClickListener(BoardPagerAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        // The view shrinks to 95% around its centre over 100 ms. The second animation starts at
        // 100 ms and restores full size, so the press lasts 200 ms. appendPage runs at once and
        // does not wait for the animation.
        ScaleAnimation scaleDown = new ScaleAnimation(
                1.0f, 0.95f, 
                1.0f, 0.95f, 
                v.getWidth() / 2, v.getHeight() / 2);
        scaleDown.setDuration(100);
        ScaleAnimation scaleUp = new ScaleAnimation(
                0.95f, 1.0f, 
                0.95f, 1.0f, 
                v.getWidth() / 2, v.getHeight() / 2);
        scaleUp.setStartOffset(100);
        scaleUp.setDuration(100);
        
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleDown);
        animSet.addAnimation(scaleUp);
        
        v.startAnimation(animSet);
        
        owner.appendPage();
    }
}
