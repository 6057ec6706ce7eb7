package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.ReactionType;
import jp.co.seltarel.petaco.model.Badge;

/**
 * 댓글에 표시되는 유저 아이콘.<br>
 * 반응 아이콘 표시 가능.
 */
public class ReactionUserIcon extends SmallUserIcon {
	/** 반응 상태 */
	private ReactionType reaction;
	/** 반응 아이콘 View */
	private ImageView reactionView = null;
    /** 댓글쓴이가 설정한 이미지 표시 */
    private ImageView imageView;
	
	/**
	 * ReactionUserIcon의 컨스트럭터
	 * @param context context
	 * @param badge 사용자
	 * @param reaction 반응 상태
	 */
	public ReactionUserIcon(Context context, Badge badge, ReactionType reaction) {
		super(context, badge);
		setReaction(reaction);
	}
	
	/**
	 * reaction이 없는 생성자
	 * @param context context
	 * @param badge 사용자
	 */
	public ReactionUserIcon(Context context, Badge badge) {
		this(context, badge, ReactionType.NONE);
	}
	
	/**
	 * 아이콘 초기화(UserIcon 이미지와 포인트 아이콘, padding 설정 등)
	 */
	@Override
	protected final void initIcon() {
		Resources res = getResources();
        // Added before super.initIcon, so the views added there are drawn above this one.
        imageView = new ImageView(context);
		int padding = res.getDimensionPixelSize(R.dimen.reaction_icon_padding);
		imageView.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(imageView, params);
		// UserIconView 초기화
		super.initIcon();
	}
	
	/**
	 * 반응 아이콘을 설정
	 * @param setReaction 설정할 반응 아이콘
	 */
	public void setReaction(ReactionType setReaction) {
		this.reaction = setReaction;
		// NONE clears the icon only when the view already exists. Otherwise NONE goes through the
		// else branch and creates the view with NONE's icon resource.
		if (setReaction == ReactionType.NONE && reactionView != null) {
			reactionView.setImageResource(0);
		} else {
			if (reactionView == null) {
				// Created once and reused. Later calls only swap the image resource.
				reactionView = new ImageView(context);
				// 아이콘 크기 설정
				int size = getResources().getDimensionPixelSize(R.dimen.smalluser_reaction_size);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
				// 우측 하단
				params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				addView(reactionView, params);
			}
			
			reactionView.setImageResource(setReaction.getIconResId());
		}
	}
	
	/**
	 * 반응 상태 반환
	 * @return 반응 상태
	 */
	public ReactionType getReaction() {
		return reaction;
	}
	
	/**
	 * SmallUserIcon에서 상속
	 * 설정한 아이콘은 ImageView에 표시하도록 한다.
	 * @param bitmap 이미지
	 */
	@Override
	public void setImage(Bitmap bitmap) {
        // The picture goes to this class's own inner ImageView, which sits under the reaction
        // badge.
        imageView.setImageBitmap(bitmap);
	}

    /**
     * SmallUserIcon에서 상속
     * resid 설정한 아이콘은 ImageView에 표시하도록 한다.
     * @param resId resid
     */
    @Override
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }
}
