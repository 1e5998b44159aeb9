package com.quaneFen.rfid;

import java.util.ArrayList;
import java.util.List;

//侧滑菜单内容
public class DrawerListContent {

    /**
     * Row n of the drawer opens page n + 1 of rruMainActivity, so the single row opens the
     * readers list (page 1).
     */
    public static List<DrawerItem> ITEMS = new ArrayList<DrawerItem>();

    static {
        ITEMS.add(new DrawerItem("读写器", android.R.drawable.stat_sys_data_bluetooth));
    }

    //菜单项
    public static class DrawerItem {
        public String content;	//显示文字
        public int icon;		//图标资源ID

        public DrawerItem(String content, int icon) {
            this.content = content;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
