/*
 * Describes one menu entry and opens its screen by loading the activity class named in className
 * and starting it.
 */
package com.hk.alsalia.pojo;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 菜单
 */
@SuppressWarnings("serial")
public class Menu {

	public Integer id;

	public Integer parentID;// 父节点

	public String menuName;// 名称

	public String className;// className

	public String iconName;// 图标名称

	public int sortNum;// 排序

	public int sortInOften;// 常用功能排序

	public long time;// 记录系统时间

	public Class<?> cls;// 由className加载的目标类

	public Menu() {

	}

	public Menu(String className, String menuName, String iconName) {
		this.className = className;
		this.menuName = menuName;
		this.iconName = iconName;
	}

	/**
	 * className must be a fully qualified class name. If loading fails, a short toast is shown and
	 * nothing starts. The loaded class is kept in cls.
	 */
	public void gotoTargetActivity(Context context) {

		try {
			cls = Class.forName(this.className);
		} catch (ClassNotFoundException e) {
			Toast toast = Toast.makeText(context, "从类名找不到类", Toast.LENGTH_SHORT);
			toast.show();
			System.out.println("Function.gotoExistActivity.error:" + e.getMessage());
			return;
		}
		Intent intent = new Intent(context, cls);
		// Brings an already running instance of the activity to the front instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		/* 切换Activity */
		context.startActivity(intent);
	}

}
