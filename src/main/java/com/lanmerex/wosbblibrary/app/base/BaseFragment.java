/*
 * Base for the library's fragments; the view stored in onViewCreated backs findView and the two
 * data hooks, and one lazily built ProgressDialog backs the dialog helpers and is closed in
 * onDestroy.
 */
package com.lanmerex.wosbblibrary.app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanmerex.wosbblibrary.utils.BusProvider;

/**
 * Description: Fragment基类。onViewCreated keeps the view and calls initData, then refreshData.
 * The fragment is on the event bus from onCreate to onDestroy, so events posted while its
 * activity is paused still arrive.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected View rootView;
    protected ProgressDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, which runs before the dialog is dismissed.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before initData so findView already works inside initData and refreshData.
        rootView = view;
        initData(savedInstanceState);
        refreshData();
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    protected <T extends View> T findView(int id) {
        // Unchecked cast: the type comes from the caller's variable, and a mismatch fails with
        // ClassCastException where the result is assigned. Before onViewCreated rootView is null.
        return (T) rootView.findViewById(id);
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void refreshData();

    public void showProgressDialog(String title, int msgRes) {
        showProgressDialog(title, getString(msgRes));
    }

    public void showProgressDialog(String title, String msg) {
        if (progressDialog == null) {
            // Built on the current host from getActivity(), so the fragment must be attached when
            // the dialog is first shown.
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
