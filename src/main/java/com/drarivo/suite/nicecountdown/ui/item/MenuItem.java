/*
 * Holds a menu row's title, subtitle and click handler, set by callers.
 */
package com.drarivo.suite.nicecountdown.ui.item;

import android.view.View;

public class MenuItem {

    public String title;
    public String subtitle;
    public View.OnClickListener clickListener;

}
