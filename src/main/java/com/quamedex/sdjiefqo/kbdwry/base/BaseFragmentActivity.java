/*
 * Base class for QMUIFragmentActivity hosts that mirrors BaseActivity: onCreate applies the status
 * bar style and enter animation, runs beforeSetContentView, sets the getLayoutId layout, binds
 * ButterKnife and then calls init. Request code 1025 goes to turnSystemPermissionBack and all
 * other codes go to handleActivityResult. Unlike BaseActivity, it has no context or activity
 * fields and no dialog show helpers; within this class the two dialog fields are only read in
 * onDestroy, which also unregisters from EventBus.
 */
package com.quamedex.sdjiefqo.kbdwry.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import jzfd.sdjiefqo.kbdwry.R;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc activity的基类，实现通用的辅助方法。
 */
public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

    private QMUITipDialog tipDialog;//通用的对话框
    private QMUITipDialog loadingDialog;//通用的对话框


    protected void turnSystemPermissionBack(){
        System.out.println("BaseFragmentActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // Placed directly after finish() so the back animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    protected void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The branch is exclusive: subclasses handle their own request codes in
        // handleActivityResult, and code 1025 never reaches it.
        super.onActivityResult(requestCode, resultCode, data);
        //1025：从系统权限设置页返回
        if (requestCode == 1025) {
            turnSystemPermissionBack();
        }else {
            handleActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸式状态栏
        if (isStatusBarEnabled()) {
            // Translucent is the default; overriding isStatusBarEnabled to return false switches
            // to light-mode status bar icons.
            QMUIStatusBarHelper.translucent(this);
        }else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);

        }
        // The enter animation is set after super.onCreate and before the layout is attached.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        //回调，用户可以提前设置一些属性。比如, getWindow().setStatusBarColor(Color.WHITE);
        beforeSetContentView();

        //设置布局文件
        setContentView(getLayoutId());
        // ButterKnife needs the content view already set, and init relies on the bound fields, so
        // this order must hold.
        ButterKnife.bind(this);
        //初始化
        init();
    }


    /**
     * 设置View
     */
    abstract protected int getLayoutId();

    /**
     * 一些获取控件，绑定事件，初始化布局的操作
     */
    abstract protected void init();

    /**
     * 回调，用户可以提前设置一些属性。
     * 比如, getWindow().setStatusBarColor(Color.WHITE);
     */
    protected void beforeSetContentView() {
    }

    /**
     * 是否允许全屏,默认全屏，状态栏沉浸
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // The isRegistered guard keeps unregister limited to subscribers, and it runs before
        // super.onDestroy.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        if (loadingDialog!=null){
            loadingDialog.cancel();
            loadingDialog=null;
        }
        if (tipDialog!=null){
            tipDialog.cancel();
            tipDialog=null;
        }

    }


}
