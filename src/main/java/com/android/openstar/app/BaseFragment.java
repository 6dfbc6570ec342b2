/*
 * Fragment base that inflates getLayoutId() into mFragmentView, then runs initData and initView in
 * that order. The host activity is saved in onAttach. Every progress, keyboard and user-info
 * helper forwards to it as a BaseActivity, so the dialog and the stored user belong to the
 * activity and are shared by all its fragments.
 */
package com.android.openstar.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.openstar.model.UserInfo;

/**
 * 所有 Fragment 的基类：onCreateView 中加载 getLayoutId() 的布局，然后 initData()、initView()
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected View mFragmentView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity stays null until attach, so the helpers below only work once the fragment is
        // attached.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mFragmentView = inflater.inflate(getLayoutId(), container, false);
        initData();
        initView(savedInstanceState);
        return mFragmentView;
    }

    protected abstract int getLayoutId();

    protected void initData() {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    private BaseActivity getBaseActivity() {
        // The host must be a BaseActivity; any other activity makes this cast throw
        // ClassCastException.
        return (BaseActivity) mActivity;
    }

    public void showProgress(String message) {
        getBaseActivity().showProgress(message);
    }

    public void hideProgress() {
        getBaseActivity().hideProgress();
    }

    public void setProgress(long current, long total) {
        getBaseActivity().setProgress(current, total);
    }

    public void hideKeyboard() {
        getBaseActivity().hideKeyboard();
    }

    public void showKeyboard(EditText editText) {
        getBaseActivity().showKeyboard(editText);
    }

    public UserInfo getLocalUserInfo() {
        return getBaseActivity().getLocalUserInfo();
    }

    public void updateLocalUserInfo(UserInfo userInfo) {
        getBaseActivity().updateLocalUserInfo(userInfo);
    }
}
