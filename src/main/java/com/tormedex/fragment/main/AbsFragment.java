/*
 * Base for main screen tabs that fixes the order of view setup: inflate, then initView, initData
 * and setListener on the same view. Subclasses fill in the four hooks and may override the event
 * and refresh callbacks, which do nothing by default.
 */
package com.tormedex.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormedex.event.EventMessage;

/**
 * 主界面 tab 的基类: inflate, initView, initData, setListener
 */
public abstract class AbsFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set before any hook runs so subclasses can use it inside initView, initData
        // and setListener.
        mActivity = getActivity();
        View view = inflate(inflater, container, savedInstanceState);
        initView(view);
        initData(view);
        setListener(view);
        return view;
    }

    protected abstract View inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView(View mBaseView);

    protected abstract void initData(View mBaseView);

    protected abstract void setListener(View mBaseView);

    public void onEventMainThread(EventMessage message) {
    }

    /**
     * 再次点击当前 tab 时刷新
     */
    public void onRefreshFragment() {
    }

    public void runOnUiThread(Runnable runnable) {
        // Does nothing before onCreateView has stored an activity, or when getActivity returned
        // null.
        if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }
}
