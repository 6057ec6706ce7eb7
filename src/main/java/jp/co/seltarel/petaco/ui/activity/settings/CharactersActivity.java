/*
 * Screen that shows a characters picture and opens a game when a fixed region of that picture is
 * pressed. onCreate requests the overlay action bar and sets the layout before super.onCreate.
 * initViews puts a centered title in the custom action bar, registerHandlers watches presses on
 * the picture area, and initData wires the back button, which simply finishes the activity.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;

/**
 * キャラクターとゲームを表示するページ.
 */
public class CharactersActivity extends BaseFragmentActivity implements
        android.view.View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature has to be requested before setContentView adds content, which is why
        // this comes first.
        requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);

        // レイアウト設定
        setContentView(R.layout.activity_characters);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        // アクションバーの初期化
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.menu_back_in_center);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.Characters_NavTitle);

        super.initViews();
    }

    @Override
    protected final void registerHandlers() {

        findViewById(R.id.area_characters).setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        // Only the initial press is checked. The touch point is divided by the
                        // view size, so the region is given as fractions of its width and height.
                        // Example: in a 1000 by 800 view, a press at (400, 600) gives x 0.4 and y
                        // 0.75, inside both ranges, so the game opens. A press at (200, 600) gives
                        // x 0.2 and is ignored.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            float allWidth = v.getWidth();
                            float allHeight = v.getHeight();
                            
                            float x = event.getX() / allWidth;
                            float y = event.getY() / allHeight;

                            // ビューに対する比率で指定した領域が押されたらゲームを表示する
                            if (x > 0.3012 && x < 0.5271) {
                                if (y > 0.6176 && y < 0.8992) {
                                    // Each press inside the region adds a new full-size GameView
                                    // to vGamePanel and blanks the action-bar title text.
                                    GameView view = new GameView(activity);
                                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT);
                                    
                                    ((FrameLayout) findViewById(R.id.vGamePanel))
                                            .addView(view, param);
                                    
                                    TextView title = (TextView) findViewById(R.id.title);
                                    title.setText("");
                                }
                            }
                        }

                        // Returning false leaves the event unconsumed, so the area's own touch
                        // handling still runs.
                        return false;
                    }
                });
    }

    @Override
    protected final void initData() {
        findViewById(R.id.goBack).setOnClickListener(this);

        super.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.goBack:
            finish();
            break;
        default:
            break;
        }
    }
}
