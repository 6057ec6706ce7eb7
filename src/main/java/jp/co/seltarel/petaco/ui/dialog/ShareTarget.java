/*
 * RecommendDialog picks this share route when it is built and switches on it when OK is tapped.
 */
package jp.co.seltarel.petaco.ui.dialog;

enum ShareTarget
{
  LINE, OTHER
}
