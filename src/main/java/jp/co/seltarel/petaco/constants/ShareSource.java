/*
 * AppConfig.getShareUrl appends the code as the from parameter; the codes hold only lowercase
 * letters and underscores, so they go in unescaped.
 */
package jp.co.seltarel.petaco.constants;

/**
 * Where a shared link was sent from; the code goes into the share URL so visits can be told apart.
 */
public enum ShareSource {

	RECOMMEND_TWITTER("recommend_twitter"),
	IMAGE_SHARE_CAMPAIGN("image_share_campaign");

	private final String code;

	private ShareSource(String code) {
		this.code = code;
	}

	public final String getCode() {
		return this.code;
	}
}
