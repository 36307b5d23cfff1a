/*
 * Makes an activity open LockActivity when it comes back to the foreground while an app password
 * is set. The one flag resumeFromLock is raised on create and before every activity this screen
 * starts. The next resume clears it instead of locking, so returning from the app's own screens
 * does not lock.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.content.Intent;
import android.os.Bundle;

import com.drarivo.suite.nicecountdown.helper.AppLock;

public abstract class LockGuardActivity extends BaseActivity
{
    private boolean resumeFromLock;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        resumeFromLock = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // lock application
        if( AppLock.hasAppPassword(getContext()) )
        {
            if( resumeFromLock )
            {
                resumeFromLock = false;
            }
            else
            {
                // This call also goes through the startActivity override and raises the flag, so
                // the resume after unlocking does not open the lock screen again.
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
