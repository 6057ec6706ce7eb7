package jp.co.seltarel.petaco.ui.popup;

import jp.co.seltarel.petaco.constants.ReactionType;

/**
 * Receives the reaction chosen in ReactionsPopup; NONE is never passed, because no icon is created
 * for it.
 */
public interface ReactionListener {
    /**
     * Should be called if a reaction has been clicked-
     * 
     * @param reaction reaction that has been clicked by the user
     */
	void onReactionSelected(ReactionType reaction);

}
