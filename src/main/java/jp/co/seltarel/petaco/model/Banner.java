/*
 * Reads one banner from a CommonReadableObject in its only constructor and exposes the values
 * read-only: an id, an optional title and text, an optional image with its pixel size, and an
 * optional button. The image size getters scale the stored pixel size for display using the screen
 * density.
 */
package jp.co.seltarel.petaco.model;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

/**
 * {@link Banner}リソース.
 */
public class Banner {
    /** 識別子. */
    private long id;

    /** タイトル (nullの場合あり). */
    private String title;

    /** 本文 (nullの場合あり). */
    private String text;

    /** 画像URL (nullの場合あり). */
    private String imageSrc;
    /** 画像幅px. */
    private int imageWidth;
    /** 画像高さpx. */
    private int imageHeight;

    /** ボタンテキスト (nullの場合あり). */
    private String buttonText;

    /** ボタンURL. */
    private String buttonUrl;

    /**
     * コンストラクタ.
     *
     * @param obj バナー情報JSONオブジェクト
     * @throws DataNotFoundException
     *             データ不正
     * @throws DataTypeMismatchException
     *             データ不正
     */
    public Banner(final CommonReadableObject obj)
            throws DataNotFoundException, DataTypeMismatchException {
        // Only id is read without a hasKey check, so it is the one top-level value the source must
        // supply; title and text become null when absent.
        this.id = obj.getLong("id");
        this.title = obj.getStringOrDefault("title", null);
        this.text = obj.getStringOrDefault("text", null);

        // When the image object is present, src, width and height must all be there; when it is
        // absent, imageSrc stays null and both sizes stay 0.
        if (obj.hasKey("image")) {
            CommonReadableObject img = obj.getObject("image");
            this.imageSrc = img.getString("src");
            this.imageWidth = img.getInt("width");
            this.imageHeight = img.getInt("height");
        }

        if (obj.hasKey("button")) {
            CommonReadableObject btn = obj.getObject("button");
            // Inside a button, text is required but url is optional, so buttonUrl can be null even
            // when buttonText is set.
            this.buttonText = btn.getString("text");
            if (btn.hasKey("url")) {
                this.buttonUrl = btn.getString("url");
            }
        }
    }

    /**
     * バナー識別子取得.
     *
     * @return バナー識別子
     */
    public final long getId() {
        return this.id;
    }

    /**
     * タイトル取得.
     *
     * @return タイトル (未定義nullの場合あり)
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * 本文取得.
     *
     * @return 本文 (未定義nullの場合あり)
     */
    public final String getText() {
        return this.text;
    }

    /**
     * 画像URL取得.
     *
     * @return 画像URL (未定義nullの場合あり)
     */
    public final String getImageSrc() {
        return this.imageSrc;
    }

    /**
     * ボタンテキスト取得.
     *
     * @return ボタンテキスト (未定義nullの場合あり)
     */
    public final String getButtonText() {
        return this.buttonText;
    }

    /**
     * ボタンURL取得.
     *
     * @return ボタンURL (未定義nullの場合あり)
     */
    public final String getButtonUrl() {
        return this.buttonUrl;
    }

    /**
     * 画像の幅を拡大率と画面密度を掛けて返す.
     *
     * @return 画像Width
     */
    public final double getImageWidthDp() {
        // Example: width 300 at density 2.0 gives 300 × 1.11666666667 × 2.0 ≈ 670.0; a banner
        // without an image yields 0.
        return this.imageWidth * 1.11666666667
                * AppGlobalApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    /**
     * 画像の高さを拡大率と画面密度を掛けて返す.
     *
     * @return 画像Height
     */
    public final double getImageHeightDp() {
        // Uses the same factor and density as the width, so the scaled image keeps its aspect
        // ratio.
        return this.imageHeight * 1.11666666667
                * AppGlobalApplication.getInstance().getResources().getDisplayMetrics().density;
    }

}
