/*
 * Base class for QMUI fragments. onCreateView inflates the getLayoutId layout and binds it with
 * ButterKnife. onViewCreated then runs initViews on every view creation and lazyInit only on the
 * first one for this instance. Results with request code 1025 go to turnSystemPermissionBack;
 * other codes get only the superclass handling. onDestroy unregisters the fragment from the
 * default EventBus and cancels any dialogs still held.
 */
package com.quamedex.sdjiefqo.kbdwry.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc: Fragment的基类
 */

public abstract class BaseFragment extends QMUIFragment {
    protected Activity activity;
    protected Context context;
    private QMUITipDialog loadingDialog;//通用的对话框
    private QMUITipDialog tipDialog;//通用的对话框

    @Override
    protected View onCreateView() {
        // activity and context are refreshed on every view creation from the host the fragment is
        // attached to at that moment.
        activity = getActivity();
        context = getContext();
        View view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        // The two-argument bind targets fields in this fragment using views found inside the
        // inflated layout, before it becomes the fragment's view.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        // initViews runs every time the view is created, once it is the fragment's view, so
        // subclasses can use the bound views there. lazyInit runs only once per fragment
        // instance, even when the view is recreated.
        initViews();
        if (isFirstLoad){
            lazyInit();
            isFirstLoad=false;
        }
    }

    /**
     * isFirstLoad starts true and flips after the first lazyInit. It is an ordinary instance field
     * and not saved state, so a newly created fragment instance runs lazyInit again.
     */
    private boolean isFirstLoad=true;
    /**
     * 在此抽象方法中传入布局
     */
    protected abstract int getLayoutId();

    protected void initViews(){
    }

    /**
     * 懒加载数据，只在第一次启动的时候执行
     */
    protected void lazyInit(){
    }
    /**
     * 请求权限回来了
     */
    protected void turnSystemPermissionBack(){
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 1025 is acted on here. Unlike the activity bases, there is no
        // handleActivityResult hook, so subclasses override this method and call super.
        super.onActivityResult(requestCode, resultCode, data);
        //1025：从系统权限设置页返回
        if (requestCode == 1025) {
            turnSystemPermissionBack();
        }
    }
    @Override
    public void onDestroy() {
        // The fragment is unregistered before super.onDestroy, and only if it had registered, so
        // fragments that never subscribe are unaffected.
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
