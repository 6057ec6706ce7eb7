/*
 * Image load callback for a user icon: at load start it caches the image at url under the file's
 * path. At load end it reloads the icon only if url still equals the user's badge and the icon
 * reports itself cached.
 */
package jp.co.seltarel.petaco.ui.widget;

import java.io.File;

import jp.co.seltarel.petaco.imageloader.ImageLoadCallback;
import jp.co.seltarel.petaco.manager.AnnounceManager;

final class UserIconLoadListener implements ImageLoadCallback {

	private UserIcon icon;
	private String url;
	private File file;

	public UserIconLoadListener(UserIcon icon, String url, File file) {
		this.icon = icon;
		this.url = url;
		this.file = file;
	}

	@Override
	public final void onLoadStart() {
		AnnounceManager.cacheImages(url, file.getPath());
	}

	@Override
	public final void onLoadEnd() {
		if (url.equals(icon.user.getBadge()) && icon.isCached()) {
			icon.loadIcon();
		}
	}

}
