/*
 * Base class for the app's QMUI activities. onCreate fixes the setup order: status bar style,
 * enter animation, the beforeSetContentView hook, the layout from getLayoutId, ButterKnife
 * binding, and finally init, so subclasses only supply a layout and an init step. Activity results
 * are split so that request code 1025 reaches turnSystemPermissionBack and every other code
 * reaches handleActivityResult. The show methods and dismissTipDialog share one tip dialog field.
 * onDestroy unregisters the activity from the default EventBus and cancels any dialogs still held.
 */
package com.quamedex.sdjiefqo.kbdwry.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import jzfd.sdjiefqo.kbdwry.R;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc activity的基类，实现通用的辅助方法。
 */
public abstract class BaseActivity extends QMUIActivity {
    /**
     * context and activity are set to this during onCreate, before beforeSetContentView runs, so
     * the hooks and init can use them; they are null until then.
     */
    protected Context context;
    protected BaseActivity activity;

    private QMUITipDialog loadingDialog;//通用的对话框
    private QMUITipDialog tipDialog;//通用的对话框
    /**
     * This only reaches the dialog most recently built by a show method, and does nothing if none
     * was shown. It does not clear the field.
     */
    protected void dismissTipDialog() {
        if (null!=tipDialog){
            tipDialog.dismiss();
        }
    }
    /**
     * The field is replaced by a new loading-style dialog, so dismiss an earlier one with
     * dismissTipDialog first; otherwise the field no longer refers to it.
     */
    protected void showTipDialog(String msg) {
        tipDialog=null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        tipDialog = builder.create();
        tipDialog.show();
    }

    /**
     * This delegates to showNonCancelableTipDialog, so the same dismissal rule applies.
     */
    protected void showDefaultTipDialog() {
        showNonCancelableTipDialog("");
    }

    /**
     * This is the same as showTipDialog, but create(false) builds a dialog the user cannot cancel,
     * so the code must close it with dismissTipDialog.
     */
    protected void showNonCancelableTipDialog(String msg) {
        tipDialog=null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        tipDialog = builder.create(false);
        tipDialog.show();
    }


    /**
     * 请求权限回来了
     */
    protected void turnSystemPermissionBack(){
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition only applies to this transition when called right after
        // finish(), which swaps in the back animations for the closing screen.
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    protected void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Subclasses should override handleActivityResult rather than this method, because the
        // 1025 branch is exclusive and those results never reach handleActivityResult.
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
            // By default the status bar is translucent and content draws under it; a subclass
            // returning false from isStatusBarEnabled gets light-mode status bar icons instead.
            QMUIStatusBarHelper.translucent(this);
        }else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);

        }
        context = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        //回调，用户可以提前设置一些属性。比如, getWindow().setStatusBarColor(Color.WHITE);
        beforeSetContentView();
        //设置布局文件
        setContentView(getLayoutId());
        // Binding must come after setContentView so ButterKnife can find the views, and before
        // init so the bound fields are ready there.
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
        // The isRegistered check lets subclasses that never subscribed pass straight through.
        // Unregistering happens before super.onDestroy so no events are delivered during teardown.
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
