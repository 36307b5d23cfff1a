/*
 * Template base for fragments. onCreate first calls the subclass's initData with the saved state,
 * then records the screen width and height in pixels. onCreateView has the subclass build its
 * content view and then calls initViews on that view. Because of this order, initData always runs
 * before createContentView, and createContentView runs before initViews.
 */
package com.drarivo.suite.nicecountdown.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarivo.suite.nicecountdown.utils.ScreenUtils;

public abstract class BaseFragment extends Fragment {

	public int screenWidth;
	public int screenHeight;

	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected abstract void initViews(View contentView);

	protected abstract void initData(Bundle savedInstanceState);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData runs before screenWidth and screenHeight are assigned, so both fields are still
		// 0 while it runs.
		initData(savedInstanceState);
		DisplayMetrics dm = ScreenUtils.getDisplayMetrics(getActivity());
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = createContentView(inflater, container, savedInstanceState);
		initViews(contentView);
		return contentView;
	}
}
