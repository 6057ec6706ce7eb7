package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.seltarel.petaco.constants.ReactionType;

/**
 * 댓글 보기 등에 설정하는 listItem.
 */
public class ReactionUserListItem extends UserListItem implements View.OnClickListener {
	
	/**
	 * Constructor
	 * @param context Context
	 * @param attrs AttributeSet
	 */
	public ReactionUserListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * UserIcon 초기화
	 */
	@Override
	protected final void initIcon() {
		// Uses ReactionUserIcon with no reaction. setReaction and getReaction cast userIcon to
		// this type.
		userIcon = new ReactionUserIcon(context, user);
		addView(userIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 반응의 설정
	 * @param reaction 반응
	 */
	public void setReaction(ReactionType reaction) {
		((ReactionUserIcon) userIcon).setReaction(reaction);
	}
	
	/**
	 * 반응의 취득
	 * @return 반응
	 */
	public ReactionType getReaction() {
		return ((ReactionUserIcon) userIcon).getReaction();
	}
	
	/**
	 * 클릭 이벤트를 처리한다.
	 * @param v View
	 */
	@Override
	public void onClick(View v) {
		// 이 항목 자체가 클릭되었을 때만 프로필을 표시
		if (v == this) {
			// Only a click on the item itself opens the profile. Other views sharing this listener
			// are ignored.
			ProfileDialog dialog = new ProfileDialog(context, user);
			dialog.show();
		}
	}
}
