/*
 * Links one view and one model; detachView drops the view and releases the model's subscriptions,
 * so mView is null afterwards and late callbacks must check it.
 */
package com.rallevel.yzy.base;

/**
 * description：Presenter基类
 */
public abstract class BasePresenter<V extends BaseView, B extends BaseModel> {

    //model管理类
    protected B mModel;
    //视图
    protected V mView;

    /**
     * 初始化View
     */
    public void attachView(V view) {
        mView = view;
    }

    /**
     * 解绑
     */
    public void detachView() {
        mView = null;
        if (mModel != null) {
            mModel.detach();
            mModel = null;
        }
    }
}
