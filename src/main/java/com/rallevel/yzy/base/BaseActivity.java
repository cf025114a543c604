/*
 * Base screen for the app on top of a React Native activity. onCreate locks the screen to
 * portrait, sets the layout, creates the loading and download dialogs, then calls the subclass
 * hooks in a fixed order: init, initPresenter, attachPresenter, getData, initExitListener. A
 * subclass must assign mPresenter in initPresenter for it to be attached before getData runs.
 * onDestroy detaches the presenter, which releases its model. Location is optional:
 * initBaiduLocation stores the latest result for getLocation.
 */
package com.rallevel.yzy.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.facebook.react.ReactActivity;
import com.rallevel.yzy.location.CusLocation;
import com.rallevel.yzy.web.utils.LoadingDialogUtils;
import com.rallevel.yzy.widget.DownLoadingDialog;

/**
 * description：Activity基类
 */
public abstract class BaseActivity<P extends BasePresenter> extends ReactActivity
        implements BaseView {

    //Presenter
    protected P mPresenter;
    protected LoadingDialogUtils loadingDialogUtils;
    private DownLoadingDialog downLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不恢复保存的状态
        super.onCreate(null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //初始化layout
        if (layoutId() != 0) {
            setContentView(layoutId());
        }
        //初始化loading
        initLoading();
        //初始化控件
        init();
        //初始化Presenter
        initPresenter();
        // Runs after initPresenter so mPresenter is set, and before getData so the presenter
        // already has its view.
        attachPresenter();
        //请求数据
        getData();
        initExitListener();
    }

    public void attachPresenter() {
        if (mPresenter != null) mPresenter.attachView(this);
    }

    //请求数据
    public abstract void getData();

    /**
     * 绑定Presenter
     */
    public void initPresenter() {
    }

    /**
     * 初始化控件
     */
    public abstract void init();

    /**
     * 返回 布局 文件 id
     */
    public abstract int layoutId();

    /**
     * 状态显示缺省页
     */
    @Override
    public void showEmptyLayout() {
    }

    /**
     * 状态显示错误页
     */
    @Override
    public void showErrorLayout() {
    }

    /**
     * 状态显示内容页
     */
    @Override
    public void showContentLayout() {
    }

    /**
     * 显示loading
     */
    @Override
    public void showLoading() {
        if (loadingDialogUtils != null)
            loadingDialogUtils.showLoadingView();
    }

    /**
     * 隐藏loading
     */
    @Override
    public void dismissLoading() {
        if (loadingDialogUtils != null)
            loadingDialogUtils.hidLoadingView();
    }

    public void showDownLoading(){
        if (downLoadingDialog != null){
            downLoadingDialog.showLoadingView();
        }
    }

    public void dismissDownLoading(){
        if (downLoadingDialog != null){
            downLoadingDialog.hidLoadingView();
        }
    }

    /**
     * 初始化loading
     */
    private void initLoading() {
        loadingDialogUtils = new LoadingDialogUtils();
        loadingDialogUtils.init(BaseActivity.this);
        downLoadingDialog = new DownLoadingDialog();
        downLoadingDialog.init(BaseActivity.this);
    }

    public void setProgress(int progress, int max){
        // No null check here, so this must only be called after onCreate has created the download
        // dialog.
        downLoadingDialog.setProgress(progress, max);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Detaching the presenter also detaches its model, which stops pending request
            // callbacks.
            mPresenter.detachView();
        }
        dismissLoading();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    //百度定位监听事件
    protected BDLocation mLocation;
    protected void initBaiduLocation() {
        CusLocation baiduLocation = new CusLocation(BaseActivity.this, bdLocation -> {
            // mLocation stays null until the first result arrives, so getLocation can return null.
            mLocation = bdLocation;
        });
        baiduLocation.setBaiduLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public BDLocation getLocation(){return mLocation;}

    /**
     * Empty hook called last in onCreate for subclasses to override.
     */
    public void initExitListener() {

    }
}
