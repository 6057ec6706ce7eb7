package jp.co.seltarel.petaco.ui.widget;

/**
 * Marker interface
 */
interface Marker {
}
