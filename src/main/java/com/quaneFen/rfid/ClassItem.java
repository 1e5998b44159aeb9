/*
 * Holds one list entry's icon resource ID, tag ID, category, name and count. The constructor sets
 * all five fields, and no setters exist, so an instance only exposes them for reading afterwards.
 */
package com.quaneFen.rfid;

//列表项
public class ClassItem {
    private String itemName;	//名称
    private String itemUID;		//标签ID
    private String itemCategory;	//类型
    private int itemIcon;		//图标资源ID
    private int itemCount;		//数量

    //实例化
    public ClassItem(int itemIcon, String itemUID, String category, String name, int count) {
        // The constructor's arguments run icon, tag ID, category, name, count, which differs from
        // the field order above, so callers must pass values in the constructor's order.
        this.itemIcon = itemIcon;
        this.itemCategory = category;
        this.itemName = name;
        this.itemUID = itemUID;
        this.itemCount = count;
    }
    
    //获取图标资源ID
    public int getIcon() {
        return itemIcon;
    };

    //获取类型
    public String getCategory() {
        return itemCategory;
    };

    //获取名称
    public String getName() {
        return itemName;
    };

    //获取标签ID
    public String getUID() {
        return itemUID;
    };

    //获取数量
    public int getCount() {
        return itemCount;
    }
}
