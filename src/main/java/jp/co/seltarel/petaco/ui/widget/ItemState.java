/*
 * Plain holder of one item's tag, position, x/y offsets and selection flag.
 */
package jp.co.seltarel.petaco.ui.widget;

final class ItemState {
    Object tag;
    int position;
    float offsetX;
    float offsetY;
    boolean selected;
}
