/*
 * CreatePageDialog logs INSERT as menu/createpage and every other mode as createpage.
 */
package jp.co.seltarel.petaco.ui.dialog;

/**
 * ページを作るモード。
 */
public enum PageMode {
	  INSERT
	, PUSH
}
