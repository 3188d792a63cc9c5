/*
 * Base for fragments that extend it: it keeps the host activity and splits setup into four
 * abstract steps run in a fixed order. The layout is inflated, then initView and initListener
 * receive the new view, and initData runs later, once the host activity's onCreate has finished.
 */
package com.pelnevo.farmer.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the host so subclasses can use it as a context once attached.
		this.mActivity = activity;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with attachToRoot false, and the fragment manager then adds the
		// returned view to the container itself.
		View view = inflater.inflate(getLayoutResourceId(), container, false);
		initView(view);
		initListener(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views set up by initView already exist when initData
		// uses them.
		initData();
	}

	protected abstract int getLayoutResourceId();

	protected abstract void initData();

	protected abstract void initListener(View view);

	protected abstract void initView(View view);
}
