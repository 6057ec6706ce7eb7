/*
 * Three open states in the order NONE, OPENED, CLOSE_WAIT, so their ordinals are 0, 1 and 2.
 */
package jp.co.seltarel.petaco.ui.activity.board;

enum OpenState{
    NONE,
    OPENED,
    CLOSE_WAIT
}
