/*
 * Public fields for an item set: path, built-in flag, category name map and category resource.
 */
package jp.co.seltarel.petaco.model;

import java.util.Map;

/**
 * <p>
 * Itemsetの属性管理
 */
public class ItemsetMeta {
    public String path;
    public boolean built_in;
    public Map<String, String> category_name;
    public String category_resource;
}
