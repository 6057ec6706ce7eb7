/*
 * Maps the integer codes of item kinds to constants; fromCode does a linear search and returns
 * UNDEFINED for any code without a match, such as 0.
 */
package jp.co.seltarel.petaco.sticker;

public enum ItemKind
{
    STICKER_MEMO(1),       // スタンプ・メモを表す
    ITEMSET(2),            // アイテムセットを表す
    UNDEFINED(99999);      // 未定義

    private final int code;

    private ItemKind(int code)
    {
        this.code = code;
    }

    public final int getCode()
    {
        return code;
    }

    public static ItemKind fromCode(int code)
    {
        for(ItemKind v : values()) {
            if(v.code == code) {
                return v;
            }
        }
        return UNDEFINED;
    }
}
