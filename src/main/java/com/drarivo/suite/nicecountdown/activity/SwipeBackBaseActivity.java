/*
 * A swipe-back base activity that combines the create hooks and analytics of BaseActivity with the
 * app-lock check of LockGuardActivity. onCreate runs initServices, initLayout, bindListeners and
 * afterCreate in that order, and then reads the screen size. This order has no initData step. The
 * lock flag is raised on create and before every activity this screen starts, so only a resume
 * from outside the app opens LockActivity.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.brixd.android.swipeback.lib.app.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;
import com.drarivo.suite.nicecountdown.helper.AppLock;
import com.drarivo.suite.nicecountdown.utils.ScreenUtils;

/**
 * 抽象各Activity的公共操作
 */
public abstract class SwipeBackBaseActivity extends SwipeBackActivity
{
    protected Handler handler = new Handler();

    protected Context getContext()
    {
        return this;
    }

    protected Activity getActivity()
    {
        return this;
    }

    /**
     * @Description:事宜时间的服务和方法
     */
    protected abstract void initServices();

    protected void afterCreate(Bundle savedInstanceState)
    {

    }

    /**
     * @Description: 使用布局
     */
    protected abstract void initLayout(Bundle savedInstanceState);

    /**
     * initLayout之后就应该绑定监视
     */
    protected abstract void bindListeners();

    public int screenWidth;
    public int screenHeight;

    private boolean resumeFromLock;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The flag is set before the hooks run, so the first onResume after creation never locks,
        // whatever the hooks start.
        resumeFromLock = true;

        initServices();
        initLayout(savedInstanceState);
        bindListeners();
        afterCreate(savedInstanceState);

        // The screen size is read after every hook has run, so screenWidth and screenHeight are
        // still 0 inside the hooks.
        DisplayMetrics dm = ScreenUtils.getDisplayMetrics(this);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);

        // lock application
        if( AppLock.hasAppPassword(getContext()) )
        {
            // This consumes the flag from creation or from an activity this screen started; a
            // resume without it means the app came back from outside.
            if( resumeFromLock )
            {
                resumeFromLock = false;
            }
            else
            {
                startActivity(new Intent(this, LockActivity.class));
            }
        }
    }

    @Override
    public void startActivity(Intent intent)
    {
        resumeFromLock = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        resumeFromLock = true;
        super.startActivityForResult(intent, requestCode);
    }
}
