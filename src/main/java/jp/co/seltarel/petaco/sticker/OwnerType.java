/*
 * Maps owner codes, 0 for system and 1 for user, to constants; fromCode returns UNDEFINED for any
 * other code, such as 2.
 */
package jp.co.seltarel.petaco.sticker;

public enum OwnerType
{
    SYSTEM(0),
    USER(1),
    UNDEFINED(99999);

    private final int code;

    private OwnerType(int code)
    {
        this.code = code;
    }

    public final int getCode()
    {
        return code;
    }

    public static OwnerType fromCode(int code)
    {
        for(OwnerType v : values()) {
            if(v.code == code) {
                return v;
            }
        }
        return UNDEFINED;
    }
}
