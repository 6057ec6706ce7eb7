/*
 * Models a sticker pack: its id, type, status, version, its category with per-language names and
 * icon, and the list of Sticker2 items it contains. The reading constructor fills it from a
 * CommonReadableObject. Keys absent from the source leave the defaults of the no-argument
 * constructor, which sets up empty item and name collections. Other methods give the category name
 * in a language with an English fallback, whether the pack is enabled or available according to
 * ItemSyncManager's notice for its id, whether any item is new, and which drawable to show as its
 * icon.
 */
package jp.co.seltarel.petaco.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.seltarel.petaco.constants.ItemKind;
import jp.co.seltarel.petaco.manager.ImageFileManager;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.sticker.ItemSyncManager;

/**
 * スタンプパック.
 */
public final class StickerPack {

    private long id;
    private int type;
    private int status;
    private int version;
    private int categoryId;
    /**
     * Keyed by the language strings matched in getLocalizedCategoryName; the whole map is
     * replaced, not merged, when the source has a category title.
     */
    private Map<String, String> categoryNames;
    /** アイコンをアプリ内のリソースから読む場合true */
    private boolean builtIn;
    private String iconImage;
    private List<Sticker2> items;
    private long createdAt;
    private long updatedAt;
    private String path;

    /**
     * コンストラクタ.
     */
    public StickerPack() {
        // Only items, categoryNames and categoryId get explicit values; every other field keeps
        // Java's default, so path and iconImage start as null and builtIn as false.
        this.items = new ArrayList<Sticker2>();
        this.categoryNames = new HashMap<String, String>();
        this.categoryId = 0;
    }

    /**
     * コンストラクタ.
     *
     * @param item
     *            オブジェクト
     * @throws DataNotFoundException
     *             データ不正
     * @throws DataTypeMismatchException
     *             データ不正
     */
    public StickerPack(final CommonReadableObject item)
            throws DataNotFoundException, DataTypeMismatchException {
        // createdAt, updatedAt and builtIn are never read from the source; they change only
        // through their setters.
        this();

        if (item.hasKey("id")) {
            this.id = item.getLong("id");
        }
        if (item.hasKey("status")) {
            this.status = item.getInt("status");
        }
        if (item.hasKey("version")) {
            this.version = item.getInt("version");
        }
        if (item.hasKey("type")) {
            this.type = item.getInt("type");
        }
        if (item.hasKey("path")) {
            this.path = item.getString("path");
        }
        if (item.hasKey("category")) {
            CommonReadableObject category = item.getObject("category");
            if (category.hasKey("id")) {
                this.categoryId = category.getInt("id");
            }
            if (category.hasKey("title")) {
                // Every key of the title object becomes an entry, and each value is read as a
                // string; the finished map replaces categoryNames in one step.
                HashMap<String, String> catList = new HashMap<String, String>();
                CommonReadableObject catTitleMap = category
                        .getObject("title");
                for (Iterator<String> ite = catTitleMap.keys();
                        ite.hasNext();) {
                    String key = ite.next();
                    catList.put(key,
                            catTitleMap.getString(key));
                }
                this.categoryNames = catList;
            }
            if (category.hasKey("icon_image")) {
                this.iconImage = category.getString("icon_image");
            }
        }
        // Items come after id and type so that each Sticker2 is built with the pack's id and the
        // MEMO check sees the pack's type; read earlier, both would still be 0.
        if (item.hasKey("items")) {
            CommonReadableArray stickers = item.getArray("items");
            for (int i = 0; i < stickers.size(); i++) {
                CommonReadableObject object = stickers.getObjectAt(i);
                Sticker2 sticker = new Sticker2(this.id, object);
                // Every item of a MEMO pack is marked nine-patch; other kinds leave the flag as
                // Sticker2 sets it.
                if (ItemKind.fromValue(this.type) == ItemKind.MEMO) {
                    sticker.setNinePatch(true);
                }
                this.addItem(sticker);
            }
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Map<String, String> getCategoryNames() {
        return categoryNames;
    }

    /**
     * Example: with names {"ja": …, "en": "Animals"}, lang "fr" finds no match and returns
     * "Animals"; with no "en" entry either, it returns "".
     */
    public String getLocalizedCategoryName(final String lang) {
        // ユーザーの言語で返す
        if (categoryNames.containsKey(lang)) {
            return categoryNames.get(lang);
        }

        // 英語で返す
        String english = Locale.ENGLISH.getLanguage();
        if (categoryNames.containsKey(english)) {
            return categoryNames.get(english);
        }

        // ブランクを返す
        return "";
    }

    public void setCategoryNames(Map<String, String> categoryName) {
        this.categoryNames = categoryName;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Sticker2> getItems() {
        return items;
    }

    public void addItem(final Sticker2 item) {
        this.items.add(item);
    }

    public boolean hasCategory() {
        // Zero is the default categoryId, so a pack whose category has no id reads as having no
        // category.
        return this.categoryId != 0;
    }

    public boolean hasStatus() {
        return this.status != 0;
    }

    public boolean isEnabled() {
        // Status 1 alone counts as enabled; any other value, including 0 for no status, does not.
        return this.status == 1;
    }

    public boolean isAvailable() {
        // A pack that is not enabled is reported available without any lookup; an enabled one
        // needs a notice from ItemSyncManager for its id that is itself enabled, and a non-zero
        // status.
        boolean available = true;
        if (isEnabled()) {
            Notice notice = ItemSyncManager.getInstance().findByItemId(this.id);
            available = (notice != null && notice.isEnabled() && hasStatus());
        }
        return available;
    }

    public boolean hasMemoItem() {
        // Returns true as soon as any item reports isNew, and false for an empty item list.
        for (Sticker2 item : this.items) {
            if (item.isNew()) {
                return true;
            }
        }

        return false;
    }

    public Drawable getDrawable3(final Context context) {
        Drawable drawable = null;

        // Built-in packs treat iconImage as the name of a drawable resource in the app's own
        // package; others load the icon from the file path ImageFileManager gives for this pack.
        if (this.builtIn) {
            int identifier = context.getResources().getIdentifier(
                    this.iconImage, "drawable", context.getPackageName());
            drawable = context.getResources().getDrawable(identifier);
        } else {
            drawable = Drawable
                    .createFromPath(ImageFileManager.getInstance()
                            .getCategoryFilePath(this));
        }

        return drawable;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(String.format("id: %s, ", this.id));
        result.append(String.format("type: %s, ", this.type));
        result.append(String.format("status: %s, ", this.status));
        result.append(String.format("version: %s, ", this.version));
        result.append(String.format("path: %s, ", this.path));
        result.append(String.format("builtIn: %s, ", this.builtIn));
        result.append(String.format("categoryId: %s, ", this.categoryId));
        // Each category name is written as categoryName.<language>: <name> in the map's iteration
        // order; items are not included.
        for (Map.Entry<String, String> entry : this.categoryNames.entrySet()) {
            if (entry != null) {
                result.append(String.format("categoryName.%s: %s, ",
                        entry.getKey(), entry.getValue()));
            }
        }
        result.append(String.format("cateogryResource: %s, ", this.iconImage));
        result.append(String.format("createdAt: %s, ", this.createdAt));
        result.append(String.format("updatedAt: %s, ", this.updatedAt));
        return result.toString();
    }

}
