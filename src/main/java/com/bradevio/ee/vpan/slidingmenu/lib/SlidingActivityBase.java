package com.bradevio.ee.vpan.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

/**
 * 带有滑出菜单的 Activity 所实现的方法。
 */
public interface SlidingActivityBase {

    /**
     * 设置应显示滑出视图的行为布局。
     * 
     * @param v
     *            行为视图设置。
     */
    public void setBehindContentView(View v);

    /**
     * 设置应显示滑出视图的行为布局。
     * 
     * @param id
     *            用于行为视图的布局的资源 ID。
     */
    public void setBehindContentView(int id);

    /**
     * 设置应显示滑出视图的行为布局。
     * 
     * @param view
     *            设置行为视图。
     * @param layoutParams
     *            行为视图的布局参数。
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * 启用或禁用滑出菜单的滑出操作栏。
     * 
     * @param b
     *            滑出操作栏。
     */
    public void setSlidingActionBarEnabled(boolean b);

    /**
     * 获取 SlidingMenu 的句柄 ，以允许更改滑出菜单的属性。
     * 
     * @return 滑出视图。
     */
    public SlidingMenu getSlidingMenu();

    /**
     * 切换滑出视图的状态。如果当前显示菜单，则显示内容。当内容正显示时，打开菜单。
     */
    public void toggle();

    /**
     * 显示内容视图
     */
    public void showContent();

    /**
     * 显示滑出菜单.
     */
    public void showMenu();

    /**
     * 显示第二个滑出菜单。
     */
    public void showSecondaryMenu();
}
