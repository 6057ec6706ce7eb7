/*
 * Names three kinds of suggestion: review, recommend, and a second multi-user board.
 */
package jp.co.seltarel.petaco.ui.activity.board;

public enum SuggestionType {
    Review,
    Recommend,
    SuggestSecondMultiUserBoard,
}
