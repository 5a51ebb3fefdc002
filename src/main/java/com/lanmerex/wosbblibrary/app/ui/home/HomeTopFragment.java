/*
 * Shows the home page's top strip: the chosen identity's head image, name and info text, and a
 * weather icon in the corner. initData looks up the views, creates RoleHandler and ApiRepository,
 * and starts a location request. Each successful location fix turns the reported city name into a
 * weather city code with resolveCityCode, rebuilds weatherUrl from that code and fetches the
 * weather, whose text picks the icon drawable. refreshData reloads the current user and has
 * RoleHandler fill the identity views. Taps go to the SelectionListener, and location updates stop
 * in onDetach.
 */
package com.lanmerex.wosbblibrary.app.ui.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.base.BaseFragment;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.beans.Weather;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.listeners.SelectionListener;
import com.lanmerex.wosbblibrary.app.role.ApiRepository;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.utils.LocationHelper;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页顶部图像（当前身份选择）、名字和右上角天气
 */
public class HomeTopFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Looked up in initData, so they stay null until it has run; the weather callback checks
     * weatherImage for null for this reason.
     */
    private ImageView headImage, weatherImage;
    private TextView nameView, infoView;
    //选中身份角色的索引
    private int roleIndex;
    /**
     * First read from the fragment arguments in onCreate, then replaced by the user from UserDao
     * each time refreshData runs.
     */
    private User user;

    //身份的适配器
    private RoleHandler presenter;
    /**
     * Kept only in this field and never put in the arguments Bundle, so a fragment the system
     * rebuilds from its arguments has no listener; onClick checks for null before each call.
     */
    private SelectionListener listener;
    //天气的网络请求服务
    private ApiRepository weatherService;
    //默认天气详情界面链接
    private String weatherUrl = "http://m.weather.com.cn/mweather/101270101.shtml";

    /**
     * Puts roleIndex and the Serializable user in the arguments so onCreate can read them back
     * under the same keys; the user key is User's simple class name.
     */
    public static HomeTopFragment newInstance(int roleIndex, User user, SelectionListener listener) {
        HomeTopFragment fragment = new HomeTopFragment();
        Bundle args = new Bundle();
        args.putInt("roleIndex", roleIndex);
        args.putSerializable(User.class.getSimpleName(), user);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was not built by newInstance; roleIndex then stays
        // 0 and user stays null.
        if (getArguments() != null) {
            roleIndex = getArguments().getInt("roleIndex");
            user = (User) getArguments().getSerializable(User.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // locationHelper is only created in initData, so it can still be null here if the fragment
        // detaches before that has run.
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_home_top, container, false);
        ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initData(Bundle bundle) {
        headImage = findView(R.id.iv_head);
        weatherImage = findView(R.id.iv_weather);
        nameView = findView(R.id.tv_r_name);
        infoView = findView(R.id.tv_info);
        headImage.setOnClickListener(this);
        weatherImage.setOnClickListener(this);
        // user at this point comes from the arguments; refreshData later passes the current user
        // to the presenter on every bind.
        presenter = RoleHandler.getInstance(getActivity(), user);
        weatherService = new ApiRepository(getActivity());
        // The helper reports fixes to locationListener below; weatherService must already be set,
        // because a fix starts a weather fetch with it.
        locationHelper = new LocationHelper(getActivity(), locationListener);
        locationHelper.startLocation();
    }


    @Override
    protected void refreshData() {
        // Depends on initData having set presenter and the four views; if it runs before that,
        // presenter is null.
        user = UserDao.getCurrentUser(getActivity());
        presenter.bindIdentityInfo(headImage, nameView, infoView, user, roleIndex);
    }


    @Override
    public void onClick(View v) {
        // The head image sends the role index, while the weather icon sends weatherUrl, which
        // holds the default link until a location fix has rebuilt it.
        if (v.getId() == R.id.iv_head) {
            if (listener != null) {
                listener.onItemSelected(roleIndex);
            }
        } else if (v.getId() == R.id.iv_weather) {
            if (listener != null) {
                listener.onItemSelected(weatherUrl);
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private LocationHelper locationHelper;
    /**
     * Handles each fix from the location helper: it shows a toast when the result is null or
     * carries an error code, and otherwise starts the weather lookup for the reported city.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null location uses the plain failure string; only a result with an error code adds
            // the code to the message.
            if (aMapLocation == null) {
                ToastUtils.showToastRes(getActivity(), R.string.get_location_faild);
            } else {
                // With error code 12, for example, the toast shows the failure text followed by
                // "[12]".
                if (aMapLocation.getErrorCode() != 0) {
                    StringBuffer sb = new StringBuffer();
                    //errCode等于0代表定位成功，其他的为定位失败
                    sb.append(activity.getString(R.string.get_location_faild)).append("[")
                            .append(aMapLocation.getErrorCode()).append("]");
                    ToastUtils.showToast(activity, sb.toString());
                } else {
                    String cityName = aMapLocation.getCity();
                    // resolveCityCode never returns null, falling back to the default code, so the
                    // URL and the request below always get a code.
                    String cityCode = resolveCityCode(cityName);
                    // Updated before the request is sent, so a tap on the weather icon opens the
                    // located city's page even if the weather fetch later fails.
                    weatherUrl = "http://m.weather.com.cn/mweather/" + cityCode + ".shtml";
                    weatherService.fetchWeather(cityCode, new Callback<Weather>() {
                        @Override
                        public void onResponse(Response<Weather> response) {
                            // The icon is changed only for a successful response with a body, and
                            // only once weatherImage has been found.
                            if (response.isSuccess() && weatherImage != null && response.body() != null) {
                                Logger.logDebug("response:" + response.body());
                                if (response.body().getWeatherinfo() != null) {
                                    String weather = response.body().getWeatherinfo().getWeather();
                                    if (weather != null) {
                                        // Checks run in this order and the first match wins, so
                                        // "晴" beats any rain word and "阵雨" beats plain "雨". For
                                        // example, "小雨转晴" shows ic_w_qing and "雷阵雨" shows
                                        // ic_w_rain_big.
                                        if (weather.contains("晴")) {
                                            weatherImage.setImageResource(R.drawable.ic_w_qing);
                                        } else if (weather.contains("阵雨")) {
                                            weatherImage.setImageResource(R.drawable.ic_w_rain_big);
                                        } else if (weather.contains("雨") && !weather.contains("阴") && !weather.contains("晴")) {
                                            weatherImage.setImageResource(R.drawable.ic_w_rain);
                                        } else if (weather.contains("阴")) {
                                            weatherImage.setImageResource(R.drawable.ic_w_yin);
                                        } else if (weather.contains("雾")) {
                                            weatherImage.setImageResource(R.drawable.ic_w_wu);
                                        } else if (weather.contains("雪")) {
                                            weatherImage.setImageResource(R.drawable.ic_w_snow);
                                        } else {
                                            weatherImage.setImageResource(R.drawable.ic_w_yin);
                                        }
                                    }
                                }

                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {

                        }
                    });
                }
            }
        }
    };

    /**
     * 返回天气接口的城市代码
     */
    private String resolveCityCode(String cityName) {
        // Same code as in the default weatherUrl. It is returned when no table entry matches the
        // cleaned name.
        String cityCode = "101270101";
        String cName = cityName;
        if (!TextUtils.isEmpty(cName)) {
            // Strips administrative suffixes so the name can match the short names in the table
            // below. Longer suffixes are removed before "市", "县" and "区", so a whole suffix ending
            // in "区" goes as one piece and is not cut apart. For example, "XX市" becomes "XX".
            cName = cName.replace("南布依族苗族自治州", "")
                    .replace("南苗族侗族自治州", "")
                    .replace("布依族苗族自治州", "")
                    .replace("哈尼族彝族自治州", "")
                    .replace("苏柯尔克孜自治州", "")
                    .replace("傣族景颇族自治州", "")
                    .replace("蒙古族藏族自治州", "")
                    .replace("藏族羌族自治州", "")
                    .replace("壮族苗族自治州", "")
                    .replace("傈僳族自治州", "")
                    .replace("维吾尔自治区", "")
                    .replace("傣族自治州", "")
                    .replace("白族自治州", "")
                    .replace("回族自治州", "")
                    .replace("蒙古自治州", "")
                    .replace("藏族自治州", "")
                    .replace("彝族自治州", "")
                    .replace("特别行政区", "")
                    .replace("蒙古自治州", "")
                    .replace("自治区", "")
                    .replace("地区", "")
                    .replace("省", "")
                    .replace("市", "")
                    .replace("县", "")
                    .replace("区", "");
            // Logs the cleaned name actually used for matching, after all suffixes have been
            // removed.
            Logger.logDebug("cName:" + cName);
            // 城市代码表：每项为 "代码z城市名"，各项以 't' 分隔
            String cityData = "101010100z\u5317\u4eact101020100z\u4e0a\u6d77t101030100z\u5929\u6d25t101040100z\u91cd\u5e86t101050101z\u54c8\u5c14\u6ee8t101050201z\u9f50\u9f50\u54c8\u5c14t101050301z\u7261\u4e39\u6c5ft101050401z\u4f73\u6728\u65aft101050501z\u7ee5\u5316t101050601z\u9ed1\u6cb3t101050701z\u5927\u5174\u5b89\u5cadt101050801z\u4f0a\u6625t101050901z\u5927\u5e86t101051002z\u4e03\u53f0\u6cb3t101051101z\u9e21\u897ft101051201z\u9e64\u5c97t101051301z\u53cc\u9e2d\u5c71t101060101z\u957f\u6625t101060201z\u5409\u6797t101060301z\u5ef6\u5409t101060401z\u56db\u5e73t101060501z\u901a\u5316t101060601z\u767d\u57cet101060701z\u8fbd\u6e90t101060801z\u677e\u539ft101060901z\u767d\u5c71t101070101z\u6c88\u9633t101070201z\u5927\u8fdet101070301z\u978d\u5c71t101070401z\u629a\u987at101070501z\u672c\u6eaat101070601z\u4e39\u4e1ct101070701z\u9526\u5ddet101070801z\u8425\u53e3t101070901z\u961c\u65b0t101071001z\u8fbd\u9633t101071101z\u94c1\u5cadt101071201z\u671d\u9633t101071301z\u76d8\u9526t101071401z\u846b\u82a6\u5c9bt101080101z\u547c\u548c\u6d69\u7279t101080201z\u5305\u5934t101080301z\u4e4c\u6d77t101080401z\u96c6\u5b81t101080501z\u901a\u8fbdt101080601z\u8d64\u5cf0t101080701z\u9102\u5c14\u591a\u65aft101080801z\u4e34\u6cb3t101080901z\u9521\u6797\u6d69\u7279t101081000z\u547c\u4f26\u8d1d\u5c14t101081001z\u6d77\u62c9\u5c14t101081010z\u6ee1\u6d32\u91cct101081101z\u4e4c\u5170\u6d69\u7279t101081201z\u963f\u62c9\u5584\u5de6\u65d7t101090101z\u77f3\u5bb6\u5e84t101090201z\u4fdd\u5b9at101090301z\u5f20\u5bb6\u53e3t101090402z\u627f\u5fb7t101090501z\u5510\u5c71t101090601z\u5eca\u574at101090701z\u6ca7\u5ddet101090801z\u8861\u6c34t101090901z\u90a2\u53f0t101091001z\u90af\u90f8t101091101z\u79e6\u7687\u5c9bt101091106z\u5317\u6234\u6cb3t101100101z\u592a\u539ft101100201z\u5927\u540ct101100301z\u9633\u6cc9t101100401z\u664b\u4e2dt101100501z\u957f\u6cbbt101100601z\u664b\u57cet101100701z\u4e34\u6c7et101100801z\u8fd0\u57cet101100901z\u6714\u5ddet101101001z\u5ffb\u5ddet101101101z\u79bb\u77f3t101110101z\u897f\u5b89t101110102z\u957f\u5b89t101110200z\u54b8\u9633t101110201z\u4e09\u539ft101110300z\u5ef6\u5b89t101110401z\u6986\u6797t101110501z\u6e2d\u5357t101110601z\u5546\u6d1bt101110701z\u5b89\u5eb7t101110801z\u6c49\u4e2dt101110901z\u5b9d\u9e21t101111001z\u94dc\u5dddt101120101z\u6d4e\u5357t101120201z\u9752\u5c9bt101120301z\u6dc4\u535at101120401z\u5fb7\u5ddet101120501z\u70df\u53f0t101120601z\u6f4d\u574at101120701z\u6d4e\u5b81t101120801z\u6cf0\u5b89t101120901z\u4e34\u6c82t101121001z\u83cf\u6cfdt101121101z\u6ee8\u5ddet101121201z\u4e1c\u8425t101121301z\u5a01\u6d77t101121401z\u67a3\u5e84t101121501z\u65e5\u7167t101121601z\u83b1\u829ct101121701z\u804a\u57cet101130101z\u4e4c\u9c81\u6728\u9f50t101130201z\u514b\u62c9\u739b\u4f9dt101130301z\u77f3\u6cb3\u5b50t101130401z\u660c\u5409t101130501z\u5410\u9c81\u756at101130601z\u5e93\u5c14\u52d2t101130701z\u963f\u62c9\u5c14t101130801z\u963f\u514b\u82cft101130901z\u5580\u4ec0t101131001z\u4f0a\u5b81t101131101z\u5854\u57cet101131201z\u54c8\u5bc6t101131301z\u548c\u7530t101131401z\u963f\u52d2\u6cf0t101131501z\u963f\u56fe\u4ec0t101131601z\u535a\u4e50t101140101z\u62c9\u8428t101140201z\u65e5\u5580\u5219t101140301z\u5c71\u5357t101140401z\u6797\u829dt101140501z\u660c\u90fdt101140601z\u90a3\u66f2t101140701z\u963f\u91cct101150101z\u897f\u5b81t101150201z\u6d77\u4e1ct101150301z\u9ec4\u5357t101150401z\u6d77\u5357t101150501z\u679c\u6d1bt101150601z\u7389\u6811t101150701z\u6d77\u897ft101150801z\u6d77\u5317t101160101z\u5170\u5ddet101160201z\u5b9a\u897ft101160301z\u5e73\u51c9t101160401z\u5e86\u9633t101160501z\u6b66\u5a01t101160601z\u91d1\u660ct101160701z\u5f20\u6396t101160801z\u9152\u6cc9t101160901z\u5929\u6c34t101161001z\u6b66\u90fdt101161101z\u4e34\u590ft101161201z\u5408\u4f5ct101161301z\u767d\u94f6t101170101z\u94f6\u5dddt101170201z\u77f3\u5634\u5c71t101170301z\u5434\u5fe0t101170401z\u56fa\u539ft101170501z\u4e2d\u536bt101180101z\u90d1\u5ddet101180201z\u5b89\u9633t101180301z\u65b0\u4e61t101180401z\u8bb8\u660ct101180501z\u5e73\u9876\u5c71t101180601z\u4fe1\u9633t101180701z\u5357\u9633t101180801z\u5f00\u5c01t101180901z\u6d1b\u9633t101181001z\u5546\u4e18t101181101z\u7126\u4f5ct101181201z\u9e64\u58c1t101181301z\u6fee\u9633t101181401z\u5468\u53e3t101181501z\u6f2f\u6cb3t101181601z\u9a7b\u9a6c\u5e97t101181701z\u4e09\u95e8\u5ce1t101181801z\u6d4e\u6e90t101190101z\u5357\u4eact101190201z\u65e0\u9521t101190301z\u9547\u6c5ft101190401z\u82cf\u5ddet101190501z\u5357\u901at101190601z\u626c\u5ddet101190701z\u76d0\u57cet101190801z\u5f90\u5ddet101190901z\u6dee\u5b89t101191001z\u8fde\u4e91\u6e2ft101191101z\u5e38\u5ddet101191201z\u6cf0\u5ddet101191301z\u5bbf\u8fc1t101200101z\u6b66\u6c49t101200201z\u8944\u6a0at101200301z\u9102\u5ddet101200401z\u5b5d\u611ft101200501z\u9ec4\u5188t101200601z\u9ec4\u77f3t101200701z\u54b8\u5b81t101200801z\u8346\u5ddet101200901z\u5b9c\u660ct101201001z\u6069\u65bdt101201101z\u5341\u5830t101201201z\u795e\u519c\u67b6t101201301z\u968f\u5ddet101201401z\u8346\u95e8t101201501z\u5929\u95e8t101201601z\u4ed9\u6843t101201701z\u6f5c\u6c5ft101210101z\u676d\u5ddet101210201z\u6e56\u5ddet101210301z\u5609\u5174t101210401z\u5b81\u6ce2t101210501z\u7ecd\u5174t101210601z\u53f0\u5ddet101210701z\u6e29\u5ddet101210801z\u4e3d\u6c34t101210901z\u91d1\u534et101211001z\u8862\u5ddet101211101z\u821f\u5c71t101220101z\u5408\u80a5t101220201z\u868c\u57e0t101220301z\u829c\u6e56t101220401z\u6dee\u5357t101220501z\u9a6c\u978d\u5c71t101220601z\u5b89\u5e86t101220701z\u5bbf\u5ddet101220801z\u961c\u9633t101220901z\u4eb3\u5ddet101221001z\u9ec4\u5c71\u7ad9t101221101z\u6ec1\u5ddet101221201z\u6dee\u5317t101221301z\u94dc\u9675t101221401z\u5ba3\u57cet101221501z\u516d\u5b89t101221601z\u5de2\u6e56t101221701z\u6c60\u5ddet101230101z\u798f\u5ddet101230201z\u53a6\u95e8t101230301z\u5b81\u5fb7t101230401z\u8386\u7530t101230501z\u6cc9\u5ddet101230601z\u6f33\u5ddet101230701z\u9f99\u5ca9t101230801z\u4e09\u660et101230901z\u5357\u5e73t101240101z\u5357\u660ct101240201z\u4e5d\u6c5ft101240301z\u4e0a\u9976t101240401z\u629a\u5ddet101240501z\u5b9c\u6625t101240601z\u5409\u5b89t101240701z\u8d63\u5ddet101240801z\u666f\u5fb7\u9547t101240901z\u840d\u4e61t101241001z\u65b0\u4f59t101241101z\u9e70\u6f6dt101250101z\u957f\u6c99t101250201z\u6e58\u6f6dt101250301z\u682a\u6d32t101250401z\u8861\u9633t101250501z\u90f4\u5ddet101250601z\u5e38\u5fb7t101250701z\u8d6b\u5c71\u533at101250801z\u5a04\u5e95t101250901z\u90b5\u9633t101251001z\u5cb3\u9633t101251101z\u5f20\u5bb6\u754ct101251201z\u6000\u5316t101251301z\u9ed4\u9633t101251401z\u6c38\u5ddet101251501z\u5409\u9996t101260101z\u8d35\u9633t101260201z\u9075\u4e49t101260301z\u5b89\u987at101260401z\u90fd\u5300t101260501z\u51ef\u91cct101260601z\u94dc\u4ec1t101260701z\u6bd5\u8282t101260801z\u516d\u76d8\u6c34t101260901z\u9ed4\u897ft101270101z\u6210\u90fdt101270201z\u6500\u679d\u82b1t101270301z\u81ea\u8d21t101270401z\u7ef5\u9633t101270501z\u5357\u5145t101270601z\u8fbe\u5ddet101270701z\u9042\u5b81t101270801z\u5e7f\u5b89t101270901z\u5df4\u4e2dt101271001z\u6cf8\u5ddet101271101z\u5b9c\u5bbet101271201z\u5185\u6c5ft101271301z\u8d44\u9633t101271401z\u4e50\u5c71t101271501z\u7709\u5c71t101271601z\u51c9\u5c71t101271701z\u96c5\u5b89t101271801z\u7518\u5b5ct101271901z\u963f\u575dt101272001z\u5fb7\u9633t101272101z\u5e7f\u5143t101280101z\u5e7f\u5ddet101280201z\u97f6\u5173t101280301z\u60e0\u5ddet101280401z\u6885\u5ddet101280501z\u6c55\u5934t101280601z\u6df1\u5733t101280701z\u73e0\u6d77t101280800z\u4f5b\u5c71t101280801z\u987a\u5fb7t101280901z\u8087\u5e86t101281001z\u6e5b\u6c5ft101281101z\u6c5f\u95e8t101281201z\u6cb3\u6e90t101281301z\u6e05\u8fdct101281401z\u4e91\u6d6et101281501z\u6f6e\u5ddet101281601z\u4e1c\u839et101281701z\u4e2d\u5c71t101281801z\u9633\u6c5ft101281901z\u63ed\u9633t101282001z\u8302\u540dt101282101z\u6c55\u5c3et101290101z\u6606\u660et101290201z\u5927\u7406t101290301z\u7ea2\u6cb3t101290401z\u66f2\u9756t101290501z\u4fdd\u5c71t101290601z\u6587\u5c71t101290701z\u7389\u6eaat101290801z\u695a\u96c4t101290901z\u666e\u6d31t101291001z\u662d\u901at101291101z\u4e34\u6ca7t101291201z\u6012\u6c5ft101291301z\u9999\u683c\u91cc\u62c9t101291401z\u4e3d\u6c5ft101291501z\u5fb7\u5b8ft101291601z\u666f\u6d2at101300101z\u5357\u5b81t101300201z\u5d07\u5de6t101300301z\u67f3\u5ddet101300401z\u6765\u5bbet101300501z\u6842\u6797t101300601z\u68a7\u5ddet101300701z\u8d3a\u5ddet101300801z\u8d35\u6e2ft101300901z\u7389\u6797t101301001z\u767e\u8272t101301101z\u94a6\u5ddet101301201z\u6cb3\u6c60t101301301z\u5317\u6d77t101301401z\u9632\u57ce\u6e2ft101310101z\u6d77\u53e3t101310201z\u4e09\u4e9at101310202z\u4e1c\u65b9t101310203z\u4e34\u9ad8t101310204z\u6f84\u8fc8t101310205z\u510b\u5ddet101310206z\u660c\u6c5ft101310207z\u767d\u6c99t101310208z\u743c\u4e2dt101310209z\u5b9a\u5b89t101310210z\u5c6f\u660ct101310211z\u743c\u6d77t101310212z\u6587\u660ct101310213z\u6e05\u5170t101310214z\u4fdd\u4eadt101310215z\u4e07\u5b81t101310216z\u9675\u6c34t101310217z\u897f\u6c99t101310218z\u73ca\u745a\u5c9bt101310219z\u6c38\u7f72\u7901t101310220z\u5357\u6c99\u5c9bt101310221z\u4e50\u4e1ct101310222z\u4e94\u6307\u5c71t101310223z\u901a\u4ec0t101320101z\u9999\u6e2ft101330101z\u6fb3\u95e8t101340101z\u53f0\u5317\u53bft101340102z\u53f0\u5317\u5e02t101340201z\u9ad8\u96c4t101340202z\u4e1c\u6e2ft101340203z\u5927\u6b66t101340204z\u6052\u6625t101340205z\u5170\u5c7ft101340301z\u53f0\u5357t101340401z\u53f0\u4e2dt101340501z\u6843\u56edt101340601z\u65b0\u7af9\u53bft101340602z\u65b0\u7af9\u5e02t101340603z\u516c\u9986t101340701z\u5b9c\u5170t101340801z\u9a6c\u516ct101340802z\u4e1c\u5409\u5c7ft101340901z\u5609\u4e49t101340902z\u963f\u91cc\u5c71t101340903z\u7389\u5c71t101340904z\u65b0\u6e2f";
            // Gives an array of "code z name" strings; each entry is split again on 'z' when it
            // matches.
            String[] entries = cityData.split("t");
            for (String entry : entries) {
                // A substring test, so the first entry in table order whose text contains the
                // cleaned name wins, and the loop stops there.
                if (entry.contains(cName)) {
                    cityCode = entry.split("z")[0];
                    break;
                }
            }
            Logger.logDebug("cityCode:" + cityCode);
            return cityCode;
        }
        // Reached only for a null or empty city name, which skips the table lookup entirely.
        return "101270101";
    }
}
