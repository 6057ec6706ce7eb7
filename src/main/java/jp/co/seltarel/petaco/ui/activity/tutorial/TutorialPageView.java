/*
 * A page card that inflates view_page and fills it from a Board. It shows a tiled background from
 * the board's background asset, plus a title whose colours depend on whether that background type
 * is highlighted. An edit marker is shown or hidden with spin animations loaded once at init.
 * setPage must run before the private helpers, because both of them read page.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.BitmapCache;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.activity.board.EditingFlag;
import jp.co.seltarel.petaco.util.StringChecks;

public class TutorialPageView
    extends FrameLayout
{

    public TutorialPageView(Context context)
    {
        super(context);
        initViews();
    }

    public TutorialPageView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        initViews();
    }

    public TutorialPageView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        initViews();
    }

    private void initViews()
    {
        inflate(getContext(), R.layout.view_page, this);
        backgroundContainer = (ViewGroup)findViewById(R.id.view_page_background_container);
        titleView = (TextView)findViewById(R.id.view_page_title_text);
        editMarker = findViewById(R.id.view_page_edit_marker);
        subtitleView = (TextView)findViewById(R.id.view_page_subtitle_text);
        // These Animation objects are loaded once and reused for every show and hide of the
        // marker.
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spin_in);
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spin_out);
    }

    public void setPage(Board board)
    {
        page = board;
        // getTiledBackgroundDrawable reads page, so page is assigned first.
        a_2.setBackground(backgroundContainer, getTiledBackgroundDrawable());
        boolean flag;
        if(EditingFlag.EDITING == null)
            flag = true;
        else
            flag = false;
        if(flag)
            editMarker.setVisibility(View.VISIBLE);
        else
            editMarker.setVisibility(View.GONE);
        titleView.setText(getDisplayPageTitle());
        // Highlighted and plain backgrounds swap the text and shadow colour resources. A radius of
        // 5 with zero offset centres the shadow around the glyphs.
        if(page.getBackgroundType().isHighlighted())
        {
            titleView.setTextColor(getResources().getColor(2131296347));
            titleView.setShadowLayer(5F, 0.0F, 0.0F, getResources().getColor(2131296358));
        } else
        {
            titleView.setTextColor(getResources().getColor(2131296358));
            titleView.setShadowLayer(5F, 0.0F, 0.0F, getResources().getColor(2131296346));
        }
        // The subtitle is hidden for every page.
        subtitleView.setVisibility(View.GONE);
    }

    public final void showEditMarker(boolean flag)
    {
        // Made visible before the spin-in starts so the animation can be seen.
        editMarker.setVisibility(View.VISIBLE);
        editMarker.startAnimation(showAnimation);
    }

    public final void hideEditMarker(boolean flag)
    {
        editMarker.startAnimation(hideAnimation);
        editMarker.setVisibility(View.GONE);
    }

    private Drawable getTiledBackgroundDrawable()
    {
        BitmapDrawable bitmapdrawable = BitmapCache.getInstance().getBitmapDrawable(getResources(), page.getBackgroundType().getAssetPath());
        // mutate keeps the tile mode change on this drawable instead of on state shared with other
        // drawables from the cache.
        bitmapdrawable.mutate();
        bitmapdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return bitmapdrawable;
    }

    private String getDisplayPageTitle()
    {
        String s;
        // Null or blank names become a single space instead of empty text.
        if(StringChecks.isNullOrBlankText(page.getName()))
            s = " ";
        else
            s = page.getName();
        return s;
    }

    private Board page;
    private ViewGroup backgroundContainer;
    private TextView titleView;
    private View editMarker;
    private TextView subtitleView;
    private Animation showAnimation;
    private Animation hideAnimation;
}
