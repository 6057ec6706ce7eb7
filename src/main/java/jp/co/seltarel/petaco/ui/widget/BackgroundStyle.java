/*
 * Declares a single no-argument apply action for implementers.
 */
package jp.co.seltarel.petaco.ui.widget;

public interface BackgroundStyle {
    void apply();
}
