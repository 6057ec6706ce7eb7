/*
 * Describes one sticker. The record constructor fills the ids, image names, size, label and
 * list-grid positions, background colour and colour scheme, while the built-in, nine-patch, new,
 * campaign and timestamp fields are set only through setters. The three drawable getters share one
 * rule: a built-in sticker loads an app drawable by resource name, and any other sticker loads a
 * file whose path ImageFileManager derives from this sticker. File loading goes through ImageCache
 * and records the loaded bitmap's width and height on this object, so getBitmapWidth and
 * getBitmapHeight report the most recently loaded image.
 */
package jp.co.seltarel.petaco.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.ImageCache;
import jp.co.seltarel.petaco.manager.ImageFileManager;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.MediaFiles;
import jp.co.seltarel.petaco.util.NinePatchChunk;

/**
 * スタンプ
 *
 */

public final class Sticker2 {

	/** サーバID */
	private long id;

	/** スタンプパックID */
	private long itemsetId;

	/** リソース名 */
	private String resource;

	/** スタンプリスト用アイコンリソース名 */
	private String listResource;

	/** プレビュー用アイコンリソース名 */
	private String iconResource;

	/** 内蔵判定 */
	private boolean builtIn = false;

	/** コンテンツ配色。黒ベースならtrue */
	private boolean contentsBlack = true;

	/** 対象サイズ */
	private double width;

	/** 対象サイズ */
	private double height;

	/** ラベル用座標 */
	private int labelPositionX;

	/** ラベル用座標 */
	private int labelPositionY;

	/** リスト表示位置 */
	private int listColumn;

	/** リスト表示位置 */
	private int listRow;

	/** リスト表示位置 */
	private int listColumnSpan;

	/** リスト表示位置 */
	private int listRowSpan;

	/** NEW判定 */
	private boolean isNew = false;

	/** キャンペーンID */
	private int campaignId;

	/** 背景色 */
	private int backgroundColor;

	/** ナインパッチ判定 */
	private boolean ninePatch = false;

	/** 画像の高さ */
	private int bitmapHeight = 0;

	/** 画像の幅 */
	private int bitmapWidth = 0;

	/** 作成日時 */
	private long createdAt;

	/** 更新日時 */
	private long updatedAt;

	/**
	 * Leaves every field at its default: numbers 0, resource names null, builtIn and ninePatch
	 * false, and contentsBlack true.
	 */
	public Sticker2() {

		// do nothing.
	}

	/**
	 * コンストラクタ
	 *
	 * @param itemsetId スタンプパックID
	 * @param source ソース
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 */
	public Sticker2(long itemsetId, CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException {

		this();

		// itemsetId comes from the caller, not from the record, so the sticker takes the id of
		// whichever pack is building it.
		this.itemsetId = itemsetId;

		// Every key is optional, and an absent key keeps the field's default; for example, a
		// record without image leaves resource null.
		if (source.hasKey("id")) {
			this.id = source.getLong("id");
		}

		if (source.hasKey("image")) {
			this.resource = source.getString("image");
		}

		if (source.hasKey("list_image")) {
			this.listResource = source.getString("list_image");
		}

		// size is read as width then height, taken as ints and stored as doubles; for example,
		// [120, 80] gives width 120.0 and height 80.0.
		if (source.hasKey("size")) {
			CommonReadableArray array = source.getArray("size");
			this.width = array.getIntAt(0);
			this.height = array.getIntAt(1);
		}

		// label_position is read the same way, as x then y.
		if (source.hasKey("label_position")) {
			CommonReadableArray array = source.getArray("label_position");
			this.labelPositionX = array.getIntAt(0);
			this.labelPositionY = array.getIntAt(1);
		}

		// list_position is read in the order column, row, column span, row span; for example, [0,
		// 1, 2, 1] places a cell two columns wide at column 0, row 1.
		if (source.hasKey("list_position")) {
			CommonReadableArray array = source.getArray("list_position");
			this.listColumn = array.getIntAt(0);
			this.listRow = array.getIntAt(1);
			this.listColumnSpan = array.getIntAt(2);
			this.listRowSpan = array.getIntAt(3);
		}

		if (source.hasKey("icon_image")) {
			this.iconResource = source.getString("icon_image");
		}

		if (source.hasKey("background_color")) {
			String colorCode = source.getString("background_color");
			try {
				// The record gives the colour without a leading #, so one is prepended; for
				// example, "FF0000" parses to opaque red, 0xFFFF0000. A value that
				// Color.parseColor rejects leaves backgroundColor unchanged, which is 0 on a new
				// sticker.
				this.backgroundColor = Color.parseColor("#" + colorCode);
			} catch (Exception e) {
				// do nothing.
			}
		}

		// contentsBlack stays true unless the record says otherwise.
		if (source.hasKey("contents_black")) {
			this.contentsBlack = source.getBoolean("contents_black");
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getItemsetId() {
		return itemsetId;
	}

	public void setItemsetId(long itemsetId) {
		this.itemsetId = itemsetId;
	}

	/**
	 * Resolves the name to a drawable id in this app's package at run time, so the name must match
	 * a drawable bundled with the app.
	 */
	private static Drawable loadResourceDrawable(Context context, String name) {

		Drawable retval = null;
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

		retval = context.getResources().getDrawable(resId);

		return retval;
	}

	private Drawable loadBitmapDrawable(String path, boolean ninePatch) {

		Drawable retval = null;
		Bitmap bmp;
		byte[] chunk;
		NinePatchChunk ninePatchChunk;

		// A missing file yields null and does not touch the recorded bitmap size.
		if (MediaFiles.fileExists(path)) {

			bmp = ImageCache.getInstance().loadBitmap(path);

			// The size is recorded before the drawable is built, so it is kept even if the
			// nine-patch branch below fails and returns null.
			this.bitmapWidth = bmp.getWidth();
			this.bitmapHeight = bmp.getHeight();

			if (!ninePatch) {
				retval = new BitmapDrawable(AppGlobalApplication.getInstance().getResources(), bmp);
			} else {
				// The bitmap's own nine-patch chunk supplies the stretch data and, once parsed,
				// the padding. Any failure while reading or parsing it returns null rather than
				// falling back to a plain bitmap.
				try {
					chunk = bmp.getNinePatchChunk();
					ninePatchChunk = NinePatchChunk.parse(chunk);

					retval = new NinePatchDrawable(AppGlobalApplication.getInstance().getResources(), bmp, chunk, ninePatchChunk.padding, null);
				} catch (Exception e) {
					retval = null;
				}
			}
		}

		return retval;
	}

	/**
	 * 標準ドロイドの取得
	 * @param context コンテキスト
	 * @return ドロイド
	 */
	public Drawable getDrawable2(Context context) {

		Drawable retval = null;

		// Only this main image honours the ninePatch flag; the list and icon getters always load
		// plain bitmaps.
		if (this.builtIn) {
			retval = loadResourceDrawable(context, this.resource);
		} else {
			// The main image file is located through ImageFileManager's item path for this
			// sticker.
			retval = loadBitmapDrawable(ImageFileManager.getInstance().getItemFilePath(this), this.ninePatch);
		}

		return retval;
	}

	/**
	 * スタンプドロイドの取得
	 * @param context コンテキスト
	 * @return ドロイド
	 */
	public Drawable getListDrawable(Context context) {

		Drawable retval = null;

		// Built-in stickers use listResource and others use the thumbnail path; a file load
		// overwrites the recorded bitmap size with the thumbnail's.
		if (this.builtIn) {
			retval = loadResourceDrawable(context, this.listResource);
		} else {
			retval = loadBitmapDrawable(ImageFileManager.getInstance().getItemThumbnailPath(this), false);
		}

		return retval;
	}

	/**
	 * プレビュードロイドの取得
	 * @param context コンテキスト
	 * @return ドロイド
	 */
	public Drawable getIconDrawable(Context context) {

		Drawable retval = null;

		// Built-in stickers use iconResource and others use the preview path.
		if (this.builtIn) {
			retval = loadResourceDrawable(context, this.iconResource);
		} else {
			retval = loadBitmapDrawable(ImageFileManager.getInstance().getItemPreviewPath(this), false);
		}

		return retval;
	}

	public String getResource() {
		return this.resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getListResource() {
		return this.listResource;
	}

	public void setListResource(String listResource) {
		this.listResource = listResource;
	}

	public String getIconResource() {
		return this.iconResource;
	}

	public void setIconResource(String iconResource) {
		this.iconResource = iconResource;
	}

	public boolean isBuiltIn() {
		return builtIn;
	}

	public void setBuiltIn(boolean builtIn) {
		this.builtIn = builtIn;
	}

	public boolean isContentsBlack() {
		return contentsBlack;
	}

	public void setContentsBlack(boolean contentsBlack) {
		this.contentsBlack = contentsBlack;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public int getLabelPositionX() {
		return labelPositionX;
	}

	public void setLabelPositionX(int labelPositionX) {
		this.labelPositionX = labelPositionX;
	}

	public int getLabelPositionY() {
		return labelPositionY;
	}

	public void setLabelPositionY(int labelPositionY) {
		this.labelPositionY = labelPositionY;
	}

	public int getListColumn() {
		return listColumn;
	}

	public void setListColumn(int listColumn) {
		this.listColumn = listColumn;
	}

	public int getListRow() {
		return listRow;
	}

	public void setListRow(int listRow) {
		this.listRow = listRow;
	}

	public int getListColumnSpan() {
		return listColumnSpan;
	}

	public void setListColumnSpan(int listColumnSpan) {
		this.listColumnSpan = listColumnSpan;
	}

	public int getListRowSpan() {
		return listRowSpan;
	}

	public void setListRowSpan(int listRowSpan) {
		this.listRowSpan = listRowSpan;
	}

	public long getCreatedAt() {
		return this.createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public long getUpdatedAt() {
		return this.updatedAt;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(int campaignId) {
		this.campaignId = campaignId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isNinePatch() {
		return ninePatch;
	}

	public void setNinePatch(boolean ninePatch) {
		this.ninePatch = ninePatch;
	}

	/**
	 * Stays 0 until a file-based image has loaded, since built-in drawables never set it.
	 */
	public int getBitmapWidth() {
		return this.bitmapWidth;
	}

	public int getBitmapHeight() {
		return this.bitmapHeight;
	}

	@Override
	public final String toString() {

		// Lists every field except the recorded bitmap size, each as "name: value, ".
		String retval = "";

		retval += String.format("id: %s, ", this.id);
		retval += String.format("itemsetId: %s, ", this.itemsetId);
		retval += String.format("resource: %s, ", this.resource);
		retval += String.format("listResource: %s, ", this.listResource);
		retval += String.format("iconResource: %s, ", this.iconResource);
		retval += String.format("builtIn: %s, ", this.builtIn);
		retval += String.format("contentsBlack: %s, ", this.contentsBlack);
		retval += String.format("width: %s, ", this.width);
		retval += String.format("height: %s, ", this.height);
		retval += String.format("labelPositionX: %s, ", this.labelPositionX);
		retval += String.format("labelPositionY: %s, ", this.labelPositionY);
		retval += String.format("backgroundColor: %s, ", this.backgroundColor);
		retval += String.format("listColumn: %s, ", this.listColumn);
		retval += String.format("listRow: %s, ", this.listRow);
		retval += String.format("listColumnSpan: %s, ", this.listColumnSpan);
		retval += String.format("listRowSpan: %s, ", this.listRowSpan);
		retval += String.format("isNew: %s, ", this.isNew);
		retval += String.format("campaignId: %s, ", this.campaignId);
		retval += String.format("ninepatch: %s, ", this.ninePatch);
		retval += String.format("createdAt: %s, ", this.createdAt);
		retval += String.format("updatedAt: %s, ", this.updatedAt);

		return retval;
	}
}
