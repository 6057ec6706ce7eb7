/*
 * Recognises app deep links. hasScheme compares a Uri's scheme with the url_scheme resource, read
 * once at class load; isInviteHost searches the host for "inv" optionally followed by a slash.
 */
package jp.co.seltarel.petaco.util;

import android.net.Uri;

import java.util.regex.Pattern;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;

public final class PetacoUris {
    private static String scheme = AppGlobalApplication.getInstance().getResources().getString(R.string.url_scheme);

    public static boolean hasScheme(Uri uri) {
        return (uri != null && uri.getScheme().equals(scheme));
    }

    public static boolean isInviteHost(Uri uri) {
        boolean ret = false;
        if (uri != null) {
            String host = uri.getHost();
            // find() matches anywhere in the host, so a host like invite also passes.
            if (Pattern.compile(String.format("%s\\/?", "inv")).matcher(host).find()) {
                ret = true;
            }
        }
        return ret;
    }
}
