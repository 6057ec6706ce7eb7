/*
 * Maps a MIME type to a format, and a format to the extension its file is written with.
 */
package jp.co.seltarel.petaco.constants;

/**
 * Format of a picked or uploaded image. An unknown MIME type is UNDEFINED, which is written as PNG
 * and uploaded as plain bytes.
 */
public enum ImageFormat {

	UNDEFINED("application/octet-stream", "png"),
	IMAGE_JPEG("image/jpeg", "jpg"),
	IMAGE_PNG("image/png", "png");

	private final String mimeType;
	private final String extension;

	private ImageFormat(String mimeType, String extension) {
		this.mimeType = mimeType;
		this.extension = extension;
	}

	public final String getMimeType() {
		return this.mimeType;
	}

	public final String getExtension() {
		return this.extension;
	}

	/**
	 * Matches without regard to case; null or unknown types give UNDEFINED.
	 */
	public static ImageFormat fromMimeType(String mimeType) {
		for (ImageFormat format : values()) {
			// UNDEFINED is skipped, and equalsIgnoreCase with a null argument is false, so
			// "IMAGE/JPEG" gives IMAGE_JPEG with "jpg", while "image/jpg" or null give UNDEFINED
			// with "png".
			if (format != UNDEFINED && format.mimeType.equalsIgnoreCase(mimeType)) {
				return format;
			}
		}
		return UNDEFINED;
	}
}
