/*
 * Two ways a badge can be shown: NUMBER and ONLY_NEW.
 */
package jp.co.seltarel.petaco.ui.widget;

public enum BadgeMode {
    NUMBER,
    ONLY_NEW
}
