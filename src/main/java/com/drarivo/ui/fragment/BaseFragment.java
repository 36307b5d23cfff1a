/*
 * Lets subclasses supply data setup, inflation and view binding, and wraps whatever they inflate
 * in the base's own FrameLayout, which becomes the fragment's view. A shared handler posts work to
 * the main thread.
 */
package com.drarivo.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base fragment: initData runs in onCreate; inflateView fills the fragment's own frame (passed as
 * its container, so findView works while it inflates), then initView gets the inflated view.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread creates the
     * fragment.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    private FrameLayout rootView;

    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView(View root);

    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        View view = inflateView(inflater, rootView, savedInstanceState);
        // A view inflated without its container is put into the frame here
        if (view != rootView && view.getParent() == null) {
            rootView.addView(view);
        }
        // initView gets the subclass's view, while the frame is what goes back to the fragment
        // manager.
        initView(view);
        return rootView;
    }

    protected View findView(int id) {
        // Searches only inside the frame built in onCreateView, so it has nothing to search before
        // that runs.
        return rootView.findViewById(id);
    }
}
