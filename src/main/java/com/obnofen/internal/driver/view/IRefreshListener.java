package com.obnofen.internal.driver.view;

/**
 * 信息窗图层的刷新回调：onRefresh在UI线程调用，onPostRefresh可在其他线程调用
 */
public interface IRefreshListener {

    void onRefresh();

    void onPostRefresh();
}
