/*
 * Shows one page of the home grid: up to eight limits, sliced by page index from the current
 * user's saved limit list, each opened when tapped. Taps are routed by limit id. One id opens
 * CamerasActivity, another goes through class selection, and every other id opens WebActivity with
 * the saved role index. Class selection keeps a class list and a requested flag, both reset on
 * every refresh. openLimit and requestClasses call each other: the first tap fetches the classes,
 * and a successful fetch stores them and calls openLimit again. openLimit then opens the page with
 * no class, saves the only class, or shows ClassSelectDialog.
 */
package com.lanmerex.wosbblibrary.app.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.adapter.BaseListAdapter;
import com.lanmerex.wosbblibrary.app.base.BaseFragment;
import com.lanmerex.wosbblibrary.app.beans.Limit;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.RequestParams;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.ui.cameraonline.CamerasActivity;
import com.lanmerex.wosbblibrary.app.ui.web.WebActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeGridFragment extends BaseFragment {
    /**
     * The zero-based page number passed in by HomeFragment's grid pager. It picks which eight
     * limits are shown.
     */
    private int pageIndex;
    private User user;
    GridView gridView;
    private LimitAdapter limitAdapter;
    /**
     * Holds only this page's slice, so a grid position indexes straight into it.
     */
    private List<Limit> limits = new ArrayList<Limit>();
    private ClassSelectDialog classPickerDialog;
    private ApiRepository classRequester;
    private RequestParams requestParams;
    private List<com.lanmerex.wosbblibrary.app.beans.Class> classList;
    /**
     * Set true only after a successful class fetch. This lets openLimit tell a fetch that found no
     * classes apart from one that has not run or that failed.
     */
    private boolean requested = false;
    private RoleHandler userService;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position past the end of this page's slice is ignored.
            if (position < limits.size()) {
                Limit limit = limits.get(position);
                if ("MNU_23_002".equals(limit.getLimitId())) {
                    CamerasActivity.start(getActivity(), user);
                } else if ("MNU_23_011".equals(limit.getLimitId())) {
                    Logger.logDebug("CONTACTS_PRINCIPAL");
                    openLimit(limit);
                } else {
                    int selectedIndex = AppPrefs.getInstance(getActivity()).getSelectedRoleIndex(user);
                    WebActivity.start(getActivity(), user, limit, selectedIndex);
                }

            }
        }
    };


    /**
     * The page index and user are stored in the argument bundle and read back in onCreate, which
     * is why User is put in as a Serializable.
     */
    public static HomeGridFragment newInstance(int pageIndex, User user) {
        HomeGridFragment fragment = new HomeGridFragment();
        Bundle args = new Bundle();
        args.putInt("param1", pageIndex);
        args.putSerializable("param2", user);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeGridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the user, requesters and RoleHandler all stay unset.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("param1");
            user = (User) getArguments().getSerializable("param2");
            classRequester = new ApiRepository(getActivity());
            requestParams = new RequestParams(getActivity());
            userService = RoleHandler.getInstance(getActivity(), user);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_grid, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        gridView = findView(R.id.gv_home);
        gridView.setOnItemClickListener(itemClickListener);
        classList = new ArrayList<>();
        // The first element of the screen size is passed to the dialog as its width.
        int screenWidth = ScreenUtils.getScreenSize(getActivity())[0];
        classPickerDialog = new ClassSelectDialog(getActivity(), screenWidth,
                new ClassSelectDialog.ClassSelectListener() {
                    @Override
                    public void onClassSelected(com.lanmerex.wosbblibrary.app.beans.Class clz, Limit selectedLimit) {
                        // A null selection leaves the dialog open and does nothing.
                        if (clz != null) {
                            classPickerDialog.dismiss();
                            // The chosen class id is saved under the user's mobile number before
                            // the web page opens.
                            AppPrefs.getInstance(getActivity()).saveSelectedClassId(user.getMobile(), clz.getClassId());
                            int selectedIndex = AppPrefs.getInstance(getActivity()).getSelectedRoleIndex(user);
                            WebActivity.start(getActivity(), user, selectedLimit, selectedIndex);
                        }
                    }
                });
    }

    @Override
    protected void refreshData() {
        // Clearing both means the next tap on the class-selection limit fetches the classes again.
        requested = false;
        classList.clear();
        // The saved user is read again: a page the pager reuses still holds the user it was made
        // with, while the limits saved before the pager was rebuilt are the current ones.
        user = UserDao.getCurrentUser(getActivity());
        loadPage();
    }

    /**
     * Picks the path from the cached classes. With none cached, the path depends on whether a
     * fetch has already succeeded. With exactly one class, that class is saved and the page opens.
     * With two or more, the dialog lets the user choose.
     */
    private void openLimit(Limit limit) {
        Logger.logDebug("classList.size() :" + classList.size());
        Logger.logDebug("isRequestedClass :" + requested);
        if (classList.size() == 0) {
            if (requested) {
                //运行过了，但是没有请求到数据，说明没有班级
                ToastUtils.showToastRes(getActivity(), R.string.not_found_classes);
                AppPrefs.getInstance(getActivity()).saveSelectedClassId(user.getMobile(), "");
                int selectedIndex = AppPrefs.getInstance(getActivity()).getSelectedRoleIndex(user);
                WebActivity.start(getActivity(), user, limit, selectedIndex);
            } else {
                //没有运行过本次任务，再次运行本次任务
                requestClasses(limit);
            }
        } else if (classList.size() == 1) {
            //只有一个班级，直接操作，不显示dialog
            AppPrefs.getInstance(getActivity()).saveSelectedClassId(user.getMobile(), classList.get(0).getClassId());
            int selectedIndex = AppPrefs.getInstance(getActivity()).getSelectedRoleIndex(user);
            WebActivity.start(getActivity(), user, limit, selectedIndex);
        } else {
            // The limit is handed to the dialog before it is shown, so onClassSelected receives
            // the limit that was tapped.
            classPickerDialog.setSelectedLimit(limit);
            classPickerDialog.updateClasses(classList);
            classPickerDialog.show();
        }
    }

    /**
     * Slices eight limits per page. For example, with 19 limits page 0 takes 0 to 8, page 1 takes
     * 8 to 16, and page 2 takes 16 to 19, because 19 is less than 24. The slice is copied into a
     * new list, so it does not stay a view of the full list.
     */
    private void loadPage() {
        final int perPageCount = 8;
        limits.clear();
        // A fresh copy of the user's limits is taken on every refresh, and the slice below is
        // copied out of it.
        limits.addAll(user.getLimitList());
        if (pageIndex == 0) {
            limits = new ArrayList<>(limits.subList(0, limits.size() < perPageCount ? limits.size() : perPageCount));
        } else {
            limits = new ArrayList<>(limits.subList(pageIndex * perPageCount, limits.size() >= (pageIndex + 1) * perPageCount ? (pageIndex + 1) * perPageCount : limits.size()));
        }
        limitAdapter = new LimitAdapter(getActivity(), R.layout.view_item_home_grid, limits);
        gridView.setAdapter(limitAdapter);
    }


    private void requestClasses(final Limit limit) {
        // Only user type 4 sends the request. For any other type the tap ends here.
        if (user.getUserType() == 4) {
            final String orgId = userService.getOrgId(user);
            final String paramsJson = requestParams.buildParamsJson(user.getUserType());
            // The progress dialog is dismissed in both callbacks.
            showProgressDialog("", R.string.data_loading);
            classRequester.fetchClasses(orgId, paramsJson, new ResponseParser.ListCallback<com.lanmerex.wosbblibrary.app.beans.Class>() {
                @Override
                public void onSuccess(List<com.lanmerex.wosbblibrary.app.beans.Class> items) {
                    dismissProgressDialog();
                    classList.clear();
                    classList.addAll(items);
                    // The flag is set before openLimit is called again. An empty result therefore
                    // takes the no-class branch instead of fetching again.
                    requested = true;
                    openLimit(limit);
                }

                @Override
                public void onError(int what, String msg) {
                    dismissProgressDialog();
                    // The flag stays false, so the next tap retries the fetch.
                    requested = false;
                }
            });
        }

    }

    /**
     * Binds each limit's icon and name into one grid cell.
     */
    class LimitAdapter extends BaseListAdapter<Limit> {


        public LimitAdapter(Context context, int layout, List<Limit> items) {
            super(context, layout, items);
        }

        @Override
        public View bindView(int pos, View view, ViewHolder viewHolder) {
            ImageView iconView = viewHolder.findView(R.id.iv_icon);
            TextView nameView = viewHolder.findView(R.id.tv_name);
            ImageView progressView = viewHolder.findView(R.id.iv_progress);
            // Cancels any load still pending for a recycled cell, so an older icon cannot land in
            // the reused view.
            Picasso.with(getActivity()).cancelRequest(iconView);
            // A new callback is made for each bind and tied to this cell's progress view.
            IconLoadCallback loadCallback = new IconLoadCallback(progressView);
            loadCallback.showProgress();
            Picasso.with(getActivity()).load(items.get(pos).getIcon()).into(iconView, loadCallback);
            nameView.setText(items.get(pos).getName());
            return view;
        }

    }

    /**
     * Keeps a cell's loading animation visible until Picasso reports success or failure for its
     * icon.
     */
    private class IconLoadCallback implements Callback {

        ImageView progressView;

        public IconLoadCallback(ImageView progressView) {
            this.progressView = progressView;
        }

        public void showProgress() {
            // The progress view's background must be an AnimationDrawable for this cast and start
            // to work.
            progressView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) progressView.getBackground()).start();
        }

        public void hideProgress() {
            progressView.clearAnimation();
            // The progress view is hidden after both success and failure.
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess() {
            hideProgress();
        }

        @Override
        public void onError() {
            hideProgress();
        }
    }
}
