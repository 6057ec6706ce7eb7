/*
 * Lists the install actions that processQueue picks for each downloaded sticker pack.
 */
package jp.co.seltarel.petaco.service;

enum ItemUpdateType {
    NEW, UPDATE, UPDATE_WITHOUT_DOWNLOAD, NOT_UPDATE, INVALIDATE
}
