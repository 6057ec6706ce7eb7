/*
 * Empty package-private marker interface; it declares no methods.
 */
package jp.co.seltarel.petaco.ui.widget;

interface ItemTag {
}
