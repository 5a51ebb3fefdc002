/*
 * Drives login: it validates typed or stored credentials, sends the login request, and turns the
 * server reply into a saved User before reporting back through a UserCallback. checkInput only
 * reports which field is empty or that the input passed; it never calls login itself, and
 * autoLogin reuses it with credentials read from AppPrefs. login picks one of three handlers by
 * the numeric type, and each handler fills a User, stores it through saveUser and then fires
 * onLoginSuccess or onLoginFailed. Every result goes through the view field, so setView must be
 * called first or results are dropped silently.
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;
import android.text.TextUtils;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.api.ApiService;
import com.lanmerex.wosbblibrary.app.beans.ResponseLoginG;
import com.lanmerex.wosbblibrary.app.beans.ResponseLoginP;
import com.lanmerex.wosbblibrary.app.beans.ResponseLoginT;
import com.lanmerex.wosbblibrary.app.beans.ResponseMsg;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.listeners.UserCallback;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description:登录业务逻辑
 */
public class LoginPresenter extends BasePresenter {
    // API
    private ApiService api;
    // 登录回调
    private UserCallback view;
    // AppContext
    private Context appContext;

    /**
     * 构造方法初始化
     */
    public LoginPresenter(Context c) {
        super(c);
        this.api = ApiClient.getApi(c);
        // appContext holds the same Context as the inherited context field; every prefs, DAO,
        // toast and device-id call in this class uses it.
        appContext = c;
    }

    /**
     * 判断是否保存了密码 自动填充密码
     */
    public boolean autoLogin() {
        // Only the save-password flag decides the result; when it is true the stored username and
        // password go through checkInput, so the view gets the same callback as for typed input,
        // and the return value tells the caller whether that happened.
        boolean save = AppPrefs.getInstance(
                appContext).isSavePassword();
        if (save) {
            checkInput(AppPrefs.getInstance(appContext).getUsername(), AppPrefs.getInstance(appContext).getPassword(), save);
        }
        return save;
    }

    /**
     * 判断用户名和密码合法性
     */
    public void checkInput(String username, String password,
                           boolean savePassword) {
        // Checks run in order and only one callback fires: TextUtils.isEmpty treats null and ""
        // alike, so ("", "") yields only onUsernameEmpty, and ("user1", null) yields
        // onPasswordEmpty.
        if (TextUtils.isEmpty(username)) {
            if (view != null)
                view.onUsernameEmpty();
        } else if (TextUtils.isEmpty(password)) {
            if (view != null)
                view.onPasswordEmpty();
        } else {
            // With both fields non-empty, the input and the save flag are passed back unchanged,
            // without any network call.
            if (view != null)
                view.onInputChecked(username, password, savePassword);
        }
    }

    /**
     * 请求后台登录接口
     */
    public void login(final String username, final String password,
                      final boolean savePassword, final int type) {
        // The request carries the role type, the credentials, the device id from AppConstants and
        // a fixed "1"; enqueue returns at once and the reply arrives in one of the two callbacks
        // below.
        Call<ResponseMsg> call = api.login(type, username, password, AppConstants.getDeviceId(appContext), "1");
        call.enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                //解析返回数据中业务数据部分
                if (type == 3) {
                    // The type picks the handler: 3 for a guardian, 2 for a teacher and 4 for a
                    // principal, matching the user type each handler stamps on the User; only
                    // these three values have a handler.
                    handleGuardianLogin(response, password, savePassword);
                } else if (type == 2) {
                    handleTeacherLogin(response, password, savePassword);
                } else if (type == 4) {
                    handlePrincipalLogin(response, password, savePassword);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Reached when the call itself fails, such as on a network error; the stack trace
                // and message are logged before the user sees a generic network error and the view
                // gets a failed login.
                t.printStackTrace();
                Logger.logWarn("Throwable:" + t.getMessage());
                // 提示错误信息
                ToastUtils.showToastRes(appContext,
                        R.string.network_request_error);
                // 通知登录失败
                notifyLoginFailed();

            }
        });
    }

    /**
     * 检查用户信息
     */
    public void checkSavedUser() {
        //获取本地保存的用户信息
        User user = UserDao.getCurrentUser(appContext);
        // getSelectedRoleIndex returning -1 means no role is stored for this user; any other
        // value, including 0, counts as a selected role, so exactly one of the two callbacks
        // fires.
        if (AppPrefs.getInstance(appContext).getSelectedRoleIndex(user) == -1) {
            if (view != null)
                view.onNoRoleSelected(user);
        } else {
            if (view != null) {
                view.onRoleSelected(user);
            }
        }
    }

    /**
     * 解析家长登录数据
     *
     * @param response     返回数据
     * @param pwd          密码
     * @param savePassword 是否保存密码
     */
    private void handleGuardianLogin(Response<ResponseMsg> response, final String pwd, final boolean savePassword) {
        // The parser turns the raw reply into a ResponseLoginG and calls back onSuccess or
        // onError; isDatasRight then gates whether the parsed data is used at all.
        new ResponseParser<ResponseLoginG>().parseBaseResponse(response, appContext, ResponseLoginG.class, new ResponseParser.ResultCallback<ResponseLoginG>() {

            @Override
            public void onSuccess(ResponseLoginG result) {
                if (result.isDatasRight()) {
                    // The user type comes from this handler rather than from the reply, so later
                    // code sees 3 for every guardian login.
                    User user = result.getUser();
                    //设置用户类型
                    user.setUserType(3);
                    //设置家长所带学生
                    user.setStudentList(result.getStudents());
                    //设置家长信息
                    user.setGuardian(result.getGuardian());
                    // On a failed save, saveUser has already shown a toast and notified failure,
                    // so nothing more is sent here; success is reported only when rst is 1.
                    int rst = saveUser(user, pwd, savePassword);
                    if (rst != -1) {// 保存成功
                        // 通知登录成功
                        notifyLoginSuccess(user.getUserType());
                    }
                } else {
                    //返回的用户信息 解析后有部分错误
                    ToastUtils.showToastRes(appContext, R.string.user_info_invalid);
                    //通知登录失败
                    notifyLoginFailed();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                //返回的用户信息 解析出错
                ToastUtils.showToastWithFallback(appContext, errorMsg, R.string.login_faild);
                // Parsing or server errors end the attempt as a failed login; the error code
                // itself is not used.
                notifyLoginFailed();
            }

        });

    }

    /**
     * 解析园长登陆数据
     *
     * @param response     返回数据
     * @param pwd          密码
     * @param savePassword 是否保存密码
     */
    private void handlePrincipalLogin(Response<ResponseMsg> response, final String pwd, final boolean savePassword) {
        new ResponseParser<ResponseLoginP>().parseBaseResponse(response, appContext, ResponseLoginP.class, new ResponseParser.ResultCallback<ResponseLoginP>() {

            @Override
            public void onSuccess(ResponseLoginP result) {
                if (result.isDatasRight()) {
                    User user = result.getUser();
                    // Principals get type 4, the kindergarten list and an employee record, filling
                    // the same setEmployee slot as the teacher path.
                    user.setUserType(4);
                    //全部园所
                    user.setKindergartenList(result.getKindergartens());
                    //园长信息
                    user.setEmployee(result.getEmployee());
                    int rst = saveUser(user, pwd, savePassword);
                    if (rst != -1) {// 保存成功
                        // 通知登录成功
                        notifyLoginSuccess(user.getUserType());
                    }
                } else {
                    ToastUtils.showToastRes(appContext, R.string.user_info_invalid);
                    //通知登录失败
                    notifyLoginFailed();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtils.showToastWithFallback(appContext, errorMsg, R.string.login_faild);
                notifyLoginFailed();
            }

        });

    }

    /**
     * 解析老师登录数据
     *
     * @param response     返回数据
     * @param pwd          密码
     * @param savePassword 是否保存密码
     */
    private void handleTeacherLogin(Response<ResponseMsg> response, final String pwd, final boolean savePassword) {

        new ResponseParser<ResponseLoginT>().parseBaseResponse(response, appContext, ResponseLoginT.class, new ResponseParser.ResultCallback<ResponseLoginT>() {

            @Override
            public void onSuccess(ResponseLoginT result) {
                if (result.isDatasRight()) {
                    User user = result.getUser();
                    // Teachers get type 2 with their class list and employee record; unlike the
                    // guardian path, no student list is set.
                    user.setUserType(2);
                    user.setClassList(result.getClasses());
                    user.setEmployee(result.getEmployee());
                    int rst = saveUser(user, pwd, savePassword);
                    if (rst != -1) {// 保存成功
                        // 通知登录成功
                        notifyLoginSuccess(user.getUserType());
                    }
                } else {
                    ToastUtils.showToastRes(appContext, R.string.user_info_invalid);
                    //通知登录失败
                    notifyLoginFailed();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtils.showToastWithFallback(appContext, errorMsg, R.string.login_faild);
                notifyLoginFailed();

            }

        });
    }

    /**
     * Returns 1 when the user row was written and -1 otherwise; the -1 case also toasts and
     * notifies failure, so callers must not report failure again.
     */
    private int saveUser(User user, String pwd, boolean savePassword) {
        int rst = -1;
        // Credentials are written to prefs before the database save, so they stay stored even when
        // UserDao.saveOrUpdate returns -1 and the login is reported as failed.
        AppPrefs.getInstance(appContext).saveLogin(user.getUserId(), user.getUserName(), pwd, savePassword);
        if (UserDao.saveOrUpdate(appContext, user) == -1) {
            ToastUtils.showToastRes(appContext, R.string.save_user_faild);
            notifyLoginFailed();
        } else {
            rst = 1;
        }
        return rst;

    }

    private void notifyLoginSuccess(int type) {
        if (view != null)
            view.onLoginSuccess(type);
    }

    private void notifyLoginFailed() {
        // The failure message is always empty; the toasts shown before each call carry the actual
        // reason.
        if (view != null)
            view.onLoginFailed("");
    }

    /**
     * Set this before calling checkInput, login or checkSavedUser; with view null every result is
     * dropped, and because callbacks read this field when they run, a new view also receives
     * replies still in flight.
     */
    public void setView(UserCallback view) {
        this.view = view;
    }

}
