/*
 * Holds item attributes in public snake_case fields and has no behavior. The INDEX constants name
 * positions in the array fields, with values that repeat (0 is x, column and width), so the name
 * that fits depends on the array; column and row spans sit at 2 and 3.
 */
package jp.co.seltarel.petaco.model;

public class ItemMeta {
    
    public static final int INDEX_X         = 0;
    public static final int INDEX_Y         = 1; 
    public static final int INDEX_COLUMN    = 0; 
    public static final int INDEX_ROW       = 1; 
    public static final int INDEX_WIDTH     = 0; 
    public static final int INDEX_HEIGHT    = 1; 
    public static final int INDEX_COLUMN_SPAN = 2; 
    public static final int INDEX_ROW_SPAN    = 3;

    /**
     * Read with INDEX_WIDTH and INDEX_HEIGHT.
     */
    public Double[] size;                    // width, height
    public String resource;
    public boolean ninepatch;
    public boolean built_in;
    public Integer[] label_position;         // ラベル配置
    public String icon_resource;
    public boolean contents_black;
    public String list_resource;
    public int   background_color;
    public Integer[] list_position;
    public int    campaign_id;
    public boolean is_new;
}
