/*
 * Screen actions a presenter may call: switching state pages and showing or hiding loading.
 */
package com.rallevel.yzy.base;

public interface BaseView {

    /**
     * 显示缺省页
     */
    void showEmptyLayout();


    /**
     * 显示错误页
     */
    void showErrorLayout();

    /**
     * 显示内容页
     */
    void showContentLayout();

    void showLoading();

    void dismissLoading();
}
