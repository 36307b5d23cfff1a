package com.drarivo.suite.nicecountdown.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.umeng.analytics.MobclickAgent;
import com.drarivo.suite.nicecountdown.utils.ScreenUtils;

/**
 * 抽象各Activity的公共操作
 */
public abstract class BaseActivity extends FragmentActivity{

    /**
     * Main-thread handler shared by subclasses.
     */
    protected Handler handler = new Handler();

    protected Context getContext(){
        return this;
    }

    protected Activity getActivity(){
        return this;
    }

    /**
     * @Description:事宜时间的服务和方法
     */
    protected abstract void initServices();

    protected void afterCreate(Bundle savedInstanceState) {

    }

    /**
     * @Description: 使用布局
     */
    protected abstract void initLayout(Bundle savedInstanceState);
    /**
     * initLayout之后就应该绑定监视
     */
    protected abstract void bindListeners();

    /**
     * Runs after initLayout, so the views it fills are already bound.
     */
    protected void initData(Bundle savedInstanceState) {

    }

    public int screenWidth;
    public int screenHeight;

    /**
     * Hooks run in a fixed order: services, layout, data, listeners, afterCreate. screenWidth and
     * screenHeight are set only afterwards, so they read 0 inside any hook.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initServices();
        initLayout(savedInstanceState);
        initData(savedInstanceState);
        bindListeners();
        afterCreate(savedInstanceState);

        DisplayMetrics dm = ScreenUtils.getDisplayMetrics(this);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The page name is the simple class name, matching onPageStart in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
}
