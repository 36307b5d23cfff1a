/*
 * Holds no state or logic of its own; a subclass decides both how a page moves and whether that
 * movement is applied.
 */
package com.drarivo.suite.nicecountdown.widget.pager;

import android.view.View;

/**
 * Page transformer base: transformPage places a page by its position relative to the current
 * one (0 current, 1 next, -1 previous), when isTransformable allows it.
 */
public abstract class BasePageTransformer {

    protected abstract void transformPage(View view, float position);

    protected abstract boolean isTransformable();
}
