/*
 * Builds the home screen: a list of advertisements under a header holding two pagers, a top pager
 * of HomeTopFragment pages and a grid pager of HomeGridFragment pages with eight limits each.
 * initData reads the current user, builds the header views and connects ApiRepository to
 * limitsCallback, and refreshData then rebuilds the top pager and requests limits and
 * advertisements. Limits come back through limitsCallback, which stores them on the user, saves
 * the user and rebuilds the grid pager. The selected role index in AppPrefs is shared state: it is
 * written when a top page is selected, read to restore that page, and RoleChangedEvent moves the
 * pager.
 */
package com.lanmerex.wosbblibrary.app.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.adapter.BaseListAdapter;
import com.lanmerex.wosbblibrary.app.base.BaseFragment;
import com.lanmerex.wosbblibrary.app.beans.Advertisement;
import com.lanmerex.wosbblibrary.app.beans.Limit;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.events.RoleChangedEvent;
import com.lanmerex.wosbblibrary.app.listeners.LimitCallback;
import com.lanmerex.wosbblibrary.app.listeners.Marker;
import com.lanmerex.wosbblibrary.app.listeners.SelectionListener;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.utils.ImageLoader;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.wedigets.MyCircleMyPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    protected ListView listView;
    protected View headerView;
    private FragmentPagerAdapter gridPagerAdapter;
    private ViewPager gridPager, topPager;
    private MyCircleMyPageIndicator pageIndicator;
    private AdAdapter adAdapter;
    private User user;
    private RoleHandler userService;
    private SelectionListener homeTopListener;
    private Marker actionListener;
    /**
     * Only onLimitsLoaded acts. The limits are saved on the user through UserDao before the grid
     * pager is rebuilt, because each grid page reloads the saved user when it refreshes and slices
     * that user's limits.
     */
    private LimitCallback limitsCallback = new LimitCallback() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onError(int what, String msg) {

        }

        @Override
        public void onLimitsLoaded(List<Limit> limits) {
            user.setLimitList(limits);
            UserDao.saveOrUpdate(activity, user);
            setupGridPager(limits);
        }
    };
    /**
     * Created in initData, so refreshData depends on initData having run first.
     */
    private ApiRepository serverApi;

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(Marker actionListener, SelectionListener homeTopListener) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setActionListener(actionListener);
        fragment.setHomeTopListener(homeTopListener);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("onDestroyView");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This may be null, and refreshData then does nothing.
        user = UserDao.getCurrentUser(activity);
        listView = findView(R.id.lv_home);
        headerView = View.inflate(getActivity(), R.layout.view_header_home, null);
        // The header is added before setAdapter is called, which older ListView versions require.
        listView.addHeaderView(headerView);
        gridPager = (ViewPager) headerView.findViewById(R.id.vp_home);
        topPager = (ViewPager) headerView.findViewById(R.id.vp_home_top);
        pageIndicator = (MyCircleMyPageIndicator) headerView.findViewById(R.id.pager_indicator);
        // The adapter starts with an empty list and is filled when the advertisement request
        // succeeds.
        adAdapter = new AdAdapter(R.layout.view_item_home_ad, new ArrayList<Advertisement>());
        listView.setAdapter(adAdapter);
        topPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Saves the page the user moves to for this user, so setupTopPager and the grid
                // pages can read it back.
                AppPrefs.getInstance(getActivity()).setSelectedRoleIndex(user, index);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        userService = RoleHandler.getInstance(getActivity(), user);
        serverApi = new ApiRepository(activity);
        serverApi.setListener(limitsCallback);
    }

    @Override
    protected void refreshData() {
        if (user != null) {
            setupTopPager();
            // The organisation id comes from RoleHandler and goes with the user type to the limits
            // request, whose result arrives in limitsCallback.
            String orgId = userService.getOrgId(user);
            serverApi.fetchLimits(user.getUserType(), orgId);
            serverApi.fetchAdvertisements(user, new ResponseParser.ListCallback<Advertisement>() {
                @Override
                public void onSuccess(List<Advertisement> items) {
                    // Replaces the list's rows. A failed request leaves the current advertisements
                    // in place.
                    adAdapter.setItems(items);
                }

                @Override
                public void onError(int what, String msg) {

                }
            });
        }
    }

    /**
     * With isRequest false, the new user is kept but nothing reloads until the next refreshData.
     */
    public void setUser(User user, boolean isRequest) {
        this.user = user;
        if (isRequest) {
            refreshData();
        }
    }


    /**
     * Otto event handler. It is ignored until initData has found topPager.
     */
    @Subscribe
    public void onSelectRoleEvent(RoleChangedEvent event) {
        Logger.logDebug("onSelectRoleEvent");
        if (topPager != null) {
            Logger.logDebug("onSelectRoleEvent setCurrentItem:" + event.roleIndex);
            topPager.setCurrentItem(event.roleIndex);
        }
    }

    /**
     * A new adapter is set on every call, and its page count comes from RoleHandler for the
     * current user. The saved index is then checked against that count. A value of -1 (nothing
     * saved) is replaced by 0. An index below the count, such as 1 of 3, is restored. An index at
     * or past the count, such as 3 of 2, is reset to 0.
     */
    public void setupTopPager() {
        topPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return HomeTopFragment.newInstance(position, user, homeTopListener);
            }

            @Override
            public int getCount() {
                return userService.getItemCount(user);
            }
        });
        if (getActivity() != null) {
            final int savedIndex = AppPrefs.getInstance(getActivity()).getSelectedRoleIndex(user);
            if (savedIndex == -1) {
                AppPrefs.getInstance(getActivity()).setSelectedRoleIndex(user, 0);
            } else if (savedIndex < topPager.getAdapter().getCount()) {
                // Posted to the view's queue, so the page changes after the current message has
                // finished rather than during adapter setup.
                topPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topPager.setCurrentItem(savedIndex);

                    }
                }, 1);
            } else {
                AppPrefs.getInstance(getActivity()).setSelectedRoleIndex(user, 0);
            }
        }
    }


    /**
     * The page count is the number of limits divided by eight, rounded up. For example, 17 limits
     * give 2 + 1 = 3 pages, 16 give 2, and a null list gives 0.
     */
    private void setupGridPager(final List<Limit> limits) {
        gridPagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets only its index and the user, and it takes its own slice of eight
                // limits.
                return HomeGridFragment.newInstance(position, user);
            }

            @Override
            public int getCount() {
                return (limits != null ? (limits.size() / 8 + (limits.size() % 8 > 0 ? 1 : 0)) : 0);
            }
        };
        gridPager.setAdapter(gridPagerAdapter);
        pageIndicator.setViewPager(gridPager);
        // With eight limits or fewer there is at most one page, so the dot indicator is hidden.
        if (limits != null && limits.size() <= 8) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    public void setHomeTopListener(SelectionListener homeTopListener) {
        this.homeTopListener = homeTopListener;
    }

    public void setActionListener(Marker actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Shows one advertisement image per row of the home list.
     */
    private class AdAdapter extends BaseListAdapter<Advertisement> {

        public AdAdapter(int layout, List<Advertisement> items) {
            super(getActivity(), layout, items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View bindView(int pos, View view, ViewHolder viewHolder) {
            ImageView img = viewHolder.findView(R.id.iv_pic);
            Logger.logError(pos + "->id->" + items.get(pos).getAdvertisementId());
            String imgUrl = items.get(pos).getImgPath();
            // Loads the image from the advertisement's path into the row's picture view.
            ImageLoader.loadImage(getActivity(), imgUrl, img);
            return view;
        }
    }

}
