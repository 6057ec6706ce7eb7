/*
 * Three page position constants: CURRENT, NEXT and LAST.
 */
package jp.co.seltarel.petaco.ui.widget;

public enum PagePosition {
    CURRENT,
    NEXT,
    LAST;
}
