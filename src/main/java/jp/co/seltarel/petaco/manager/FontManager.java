/*
 * Lazily built singleton that maps font ids to FontStyle objects for the device language. The
 * constructor fills fonts and the ordered fontIds list from FontType.forLanguageTag, falls back to
 * a default typeface under id 0 when none match, and adds the emoji style under 99999 to the map
 * only. Lookups by an unknown id fall back to FONT_JA_00; onComplete drops the instance, so the
 * next getInstance rebuilds it.
 */
package jp.co.seltarel.petaco.manager;

import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.LinkedList;

import jp.co.seltarel.petaco.constants.FontType;
import jp.co.seltarel.petaco.model.FontStyle;
import jp.co.seltarel.petaco.util.OnCompleteListener;

public final class FontManager implements OnCompleteListener {

    private static volatile FontManager instance = null;

    private FontManager() {
        fonts = new SparseArray<>();
        fontIds = new LinkedList<>();
        for (FontType type : FontType.forLanguageTag(DeviceManager.getInstance().getLanguage2())) {
            fonts.put(type.getId(), new FontStyle(type));
            fontIds.add(type.getId());
        }
        if (fonts.size() == 0) {
            // The fallback entry uses Typeface.DEFAULT with size 0.0F, so getFontSize(0) returns 0
            // in this case.
            fonts.put(0, new FontStyle(0, Typeface.DEFAULT, 0.0F));
            fontIds.add(0);
        }
        FontType emoji = FontType.fromId(99999);
        // 99999 goes into fonts but not into fontIds, so it resolves by id yet never appears in
        // getFontIds().
        fonts.put(99999, new FontStyle(emoji));
    }

    public static final FontManager getInstance() {
        if (instance == null) {
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }
    /**
     * These null initializers run before the constructor body, whatever their position in the
     * source, so the constructor's assignments are the ones kept.
     */
    private SparseArray<FontStyle> fonts = null;
    private LinkedList<Integer> fontIds = null;

    public final Typeface getTypeface(int fontId) {
        FontStyle style = fonts.get(fontId);
        // The fallback FontStyle is built afresh on each miss and is not stored in fonts.
        if (style == null) {
            style = new FontStyle(FontType.FONT_JA_00);
        }
        return style.getTypeface();
    }

    public final float getFontSize(int fontId) {
        FontStyle style = fonts.get(fontId);
        if (style == null) {
            style = new FontStyle(FontType.FONT_JA_00);
        }
        return style.getSize();
    }

    public final LinkedList<Integer> getFontIds() {
        return this.fontIds;
    }

    @Override
    public final void onComplete() {
        instance = null;
    }
}
