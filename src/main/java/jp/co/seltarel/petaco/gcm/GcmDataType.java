/*
 * Names the kind of change a push reports and finds the constant for the text the payload sent.
 */
package jp.co.seltarel.petaco.gcm;

/**
 * What happened to the object a push names (payload key "data_type"). Values without a match map
 * to UNKNOWN.
 */
public enum GcmDataType {

	CREATE("create"),
	UPDATE("update"),
	DELETE("delete"),
	UNKNOWN("");

	private String value;

	private GcmDataType(String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}

	/**
	 * A linear scan that keeps UNKNOWN unless a value matches exactly. Null matches nothing, and
	 * the empty string matches UNKNOWN itself.
	 */
	public static GcmDataType fromValue(String value) {
		GcmDataType retval = GcmDataType.UNKNOWN;
		for (GcmDataType type : GcmDataType.values()) {
			if (type.value.equals(value)) {
				retval = type;
				break;
			}
		}
		return retval;
	}
}
