/*
 * Card view for one TutorialScene. A gray frame holds a YouTube thumbnail, a centered progress
 * bar, and play and share buttons, with a caption and divider beneath it and an HTML description
 * overlaid at the top right. The thumbnail view is initialized with the API key and this object.
 * When a loader arrives in a(g), it receives this object and the scene's title and is kept until
 * releaseLoader. The thumbnail, buttons and description start hidden. Only a() fades them in,
 * while b() and a(c) just hide the progress bar. Button taps are forwarded to the listener set
 * from outside.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.android.youtube.player.i;
import com.google.android.youtube.player.j;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.ui.widget.TintableImageView;

public class PromotionVideoThumbnailView extends FrameLayout implements View.OnClickListener, i,
        j {

    private static FrameLayout.LayoutParams createWrapParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static FrameLayout.LayoutParams createFillParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Stays GONE until a() fades it in, so only the progress bar shows in the frame meanwhile.
     */
    private YouTubeThumbnailView thumbnailView;

    private ProgressBar progressBar;

    private TintableImageView playButton;

    private TintableImageView shareButton;

    private TextView descriptionView;

    private LinearLayout container;

    private FrameLayout thumbnailFrame;

    private TutorialScene type;

    /**
     * Null until set, and taps are ignored while it is null.
     */
    private TutorialStepListener videoListener;

    /**
     * Holds the loader from its arrival in a(g) until releaseLoader. It is null before and after.
     */
    private com.google.android.youtube.player.g youtubePlayer;

    public PromotionVideoThumbnailView(Context context, TutorialScene type) {
        super(context);
        this.type = type;
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // These side margins are subtracted in onSizeChanged to size the thumbnail frame.
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int layerOffset = getResources().getDimensionPixelSize(R.dimen.layer_offset);
        int offsetHorizontalPadding = getResources()
                .getDimensionPixelSize(R.dimen.offset_horizontal_padding);
        containerParams.setMargins(offsetHorizontalPadding, 0, offsetHorizontalPadding, 0);
        containerParams.gravity = Gravity.LEFT | Gravity.TOP;
        addView(container, containerParams);
        // Its height starts as wrap content, and onSizeChanged replaces it with a 16:9 size.
        thumbnailFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams thumbnailFrameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbnailFrame.setBackgroundColor(getResources().getColor(R.color.background_gray));
        container.addView(thumbnailFrame, thumbnailFrameParams);
        thumbnailView = new YouTubeThumbnailView(getContext());
        // Registers this object, together with the API key, for the thumbnail's callbacks.
        thumbnailView.a(AppConfig.googleApiKey, this);
        thumbnailFrame.addView(thumbnailView, createFillParams());
        thumbnailView.setVisibility(GONE);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view only supplies layout params. The bar is not attached here; it is added
        // to thumbnailFrame below with its own params.
        progressBar = (ProgressBar)inflater.inflate(R.layout.row_progress, this, false);

        FrameLayout.LayoutParams progressParams = createWrapParams();
        progressParams.gravity = Gravity.CENTER;
        thumbnailFrame.addView(progressBar, progressParams);

        playButton = new TintableImageView(getContext());
        playButton.setImageResource(R.drawable.icon_button);
        playButton.setVisibility(GONE);
        playButton.setPressedTintColorResource(R.color.cw_ivory);
        playButton.setScaleType(ImageView.ScaleType.CENTER);
        // The button fills the frame so the whole thumbnail area is the tap target. The CENTER
        // scale type keeps the icon unscaled in the middle.
        FrameLayout.LayoutParams playButtonParams = createFillParams();
        playButtonParams.gravity = Gravity.CENTER;
        thumbnailFrame.addView(playButton, playButtonParams);
        shareButton = new TintableImageView(getContext());
        shareButton.setImageResource(R.drawable.icon_share);
        final FrameLayout.LayoutParams shareButtonParams = createWrapParams();
        // Pinned to the bottom right corner of the thumbnail frame, on top of the play button.
        shareButtonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        thumbnailFrame.addView(shareButton, shareButtonParams);
        shareButton.setVisibility(GONE);
        shareButton.setPressedTintColorResource(R.color.cw_ivory);
        int padding = getResources().getDimensionPixelSize(R.dimen.layer_offset_x2);
        shareButton.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView thumbnailText = new TextView(getContext());
        thumbnailText.setText(getResources().getString(this.type.getImageResId()));
        thumbnailText.setBackgroundColor(getResources().getColor(R.color.background_gray));
        thumbnailText.setTextColor(getResources().getColor(R.color.cw_gray_lightish));
        thumbnailText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.text_medium_bold));
        int paddingLayer = getResources().getDimensionPixelSize(R.dimen.layer_offset_x2);
        thumbnailText.setPadding(paddingLayer, paddingLayer, paddingLayer, paddingLayer);
        container.addView(thumbnailText, textViewParams);
        View divider = new View(getContext());
        divider.setBackgroundColor(getResources().getColor(R.color.background_gray_halftone));
        container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.layer_offset_x5)));
        // These are FrameLayout params for the outer card, so the description floats over the top
        // right, pushed down by layerOffset.
        LayoutParams descriptionParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descriptionParams.gravity = Gravity.RIGHT | Gravity.TOP;
        descriptionParams.topMargin = layerOffset;
        // Built in a local variable that shadows the field, then stored in the field below.
        TextView descriptionView = new TextView(getContext());
        // The body resource is parsed as HTML, so its markup becomes styled text.
        descriptionView.setText(Html.fromHtml(getResources().getText(this.type.getBodyResId())
                .toString()));
        descriptionView.setBackgroundColor(getResources().getColor(R.color.background_reversal));
        descriptionView.setTextColor(getResources().getColor(R.color.text_reversal));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.text_medium));
        descriptionView.setGravity(Gravity.LEFT);
        int paddingVirtical = getResources().getDimensionPixelSize(R.dimen.layer_offset_x5);
        descriptionView.setPadding(
                getResources().getDimensionPixelSize(R.dimen.layer_offset_x2),
                paddingVirtical,
                getResources().getDimensionPixelSize(R.dimen.layer_offset_x3),
                paddingVirtical);
        this.descriptionView = descriptionView;
        this.descriptionView.setVisibility(GONE);
        addView(descriptionView, descriptionParams);

        // Both buttons route to onClick, which tells them apart by reference.
        playButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizes only when the width changes. For example, w = 1080 with margins 32 + 32 gives a
        // width of 1016 and a height of (int)(1016 * 0.5625) = 571.
        if (w != oldw && container != null && thumbnailFrame != null) {
            LayoutParams containerParams = (LayoutParams) container.getLayoutParams();
            LinearLayout.LayoutParams thumbnailParams =
                    (LinearLayout.LayoutParams) thumbnailFrame.getLayoutParams();
            int marginWidth = containerParams.leftMargin + containerParams.rightMargin;
            thumbnailParams.width = w - marginWidth;
            // 16:9
            thumbnailParams.height = (int) (thumbnailParams.width * 0.5625F);
            // Reapplying the params triggers a new layout with the frame's 16:9 size.
            thumbnailFrame.setLayoutParams(thumbnailParams);
        }
    }

    @Override
    public final void a(com.google.android.youtube.player.c result) {
        try {
            result.a((Activity) getContext(), 0).show();
        } catch (Exception e) {
            Logger.error(e);
        }
        progressBar.setVisibility(GONE);
    }

    @Override
    public final void a(com.google.android.youtube.player.g loader) {
        loader.a(this);
        loader.a(getResources().getString(type.getTitleResId()));
        youtubePlayer = loader;
    }

    @Override
    public final void b() {
        progressBar.setVisibility(GONE);
        releaseLoader();
    }

    @Override
    public final void a() {
        progressBar.setVisibility(GONE);

        animateIn(thumbnailView);
        animateIn(descriptionView);
        animateIn(playButton);
        animateIn(shareButton);
        releaseLoader();
    }

    private void animateIn(View view) {
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade));
        view.setVisibility(VISIBLE);
    }

    public TutorialScene getVideoType() {
        return type;
    }

    /**
     * The null check and reset make a second call do nothing. It is called from b(), from a(), and
     * from the activity's onDestroy.
     */
    public final void releaseLoader() {
        if (youtubePlayer != null) {
            youtubePlayer.a();
            youtubePlayer = null;
        }
    }

    public void setOnPromotionVideoListener(TutorialStepListener listener) {
        this.videoListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Share maps to onStepShown and play maps to onStepHidden. Both pass this card's scene.
        if (videoListener != null) {
            if (v == shareButton) {
                videoListener.onStepShown(type);
            } else if (v == playButton) {
                videoListener.onStepHidden(type);
            }
        }
    }
}
