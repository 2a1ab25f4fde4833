package com.brivovia.gamecenter.widget.common;

/**
 * Description:  ViewPanel的监听器，当Panel进行一些影响性能的操作（如：网络请求或者数据解析）之前
 */
public interface OnPanelListener {

    /**
     * 当Panel可见时触发
     */
    public void onPanelVisible(int currentScrollY);

    /**
     * 当Panel不可见时触发
     */
    public void onPanelInvisible(int currentScrollY);

    /**
     * 小界面可见时触发
     *
     * @param id 小界面顶部相对Panel顶部的位置
     */
    public void onRegionVisible(int id, int offset, int currentScrollY);

    /**
     * 小界面不可见时触发
     *
     * @param id 小界面顶部相对Panel顶部的位置
     */
    public void onRegionInvisible(int id, int offset, int currentScrollY);

    /**
     * 进行预加载时的回调
     */
    public void onPreload(int currentScrollY);

    /**
     * 停止预加载接口回调（此时还没有调用destory接口销毁View）
     */
    public void onStopPreload(int currentScrollY);

    /**
     * 设置Panel数据改变的回调
     */
    public void setOnDataChangedListener(ViewPanel.OnDataChangedListener listener);

    /**
     * 销毁Panel时的回调
     */
    public void onDestroy();

}
