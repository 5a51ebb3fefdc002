/*
 * Wraps each backend call in a method that builds a JSON request string, enqueues it
 * asynchronously on the shared ApiService and hands the raw response to a ResponseParser, which
 * decodes it into a typed bean or list and reports through a caller-supplied callback. Most
 * request bodies start from RequestParams, which fills in the stored user id, user name, device id
 * and a fixed terminal id; each method then adds or overwrites its own keys. Transport failures
 * never reach the parser: each onFailure written here reports ResultCodes.NETWORK_ERROR directly.
 * The home-menu limits flow is the exception to per-call callbacks and reports through a listener
 * held in a field, set with setListener. Weather is fetched through a separate Retrofit instance
 * built on each call.
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.api.ApiService;
import com.lanmerex.wosbblibrary.app.beans.AboutUs;
import com.lanmerex.wosbblibrary.app.beans.Advertisement;
import com.lanmerex.wosbblibrary.app.beans.Camera;
import com.lanmerex.wosbblibrary.app.beans.CheckUser;
import com.lanmerex.wosbblibrary.app.beans.ConnectType;
import com.lanmerex.wosbblibrary.app.beans.Limit;
import com.lanmerex.wosbblibrary.app.beans.MobileMsg;
import com.lanmerex.wosbblibrary.app.beans.PublicCode;
import com.lanmerex.wosbblibrary.app.beans.ResponseMsg;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.SystemMessage;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.beans.Version;
import com.lanmerex.wosbblibrary.app.beans.VideoInfo;
import com.lanmerex.wosbblibrary.app.beans.Weather;
import com.lanmerex.wosbblibrary.app.config.ResultCodes;
import com.lanmerex.wosbblibrary.app.listeners.LimitCallback;
import okhttp3.logging.HttpLoggingInterceptor;
import com.lanmerex.wosbblibrary.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Callback;
import retrofit2.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Presenter to fetch api by convenient method
 */
public class ApiRepository  extends BasePresenter {

    /**
     * Builds the common base params for request bodies; created once in the constructor from the
     * same context the base class gets.
     */
    private RequestParams paramsBuilder;
    /**
     * Obtained once from ApiClient in the constructor and reused by every request method except
     * fetchWeather.
     */
    private ApiService apiService;

    /**
     * Receiver for the fetchLimits flow only; it may be null, and every use checks it when the
     * event fires, so a listener set or cleared after a request starts still decides who hears the
     * result.
     */
    private LimitCallback listener;

    /**
     * Both helpers are built here, so the fetch methods can be called right after construction;
     * only fetchLimits also needs setListener before its results go anywhere.
     */
    public ApiRepository(Context context) {
        super(context);
        paramsBuilder = new RequestParams(context);
        apiService = ApiClient.getApi(context);
    }

    /**
     * onRefresh fires before the request is even sent; the outcome later arrives as onLimitsLoaded
     * or onError on whatever listener is set at that moment.
     */
    public void fetchLimits(int currentUserType, String orgId) {
        if (listener != null) {
            listener.onRefresh();
        }
        // The params JSON carries the caller's user type, while the stored user id and name come
        // from prefs; orgId travels as a separate service argument.
        String params = paramsBuilder.buildParamsJson(currentUserType);
        apiService.fetchHomeMenu(currentUserType, orgId, params)
                .enqueue(new Callback<ResponseMsg>() {
                    @Override
                    public void onResponse(Response<ResponseMsg> response) {
                        // Parsing is split out so the parser's success and error results are
                        // forwarded to the listener in one place.
                        handleLimitResponse(response);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (listener != null) {
                            // Unlike the per-call methods below, the network error reaches the
                            // listener with an empty message instead of the localized
                            // network_request_error text.
                            listener.onError(ResultCodes.NETWORK_ERROR, "");
                        }
                    }
                });
    }

    /**
     * Content is decoded as a JSON array of Limit; a flag other than 1, content that parses to a
     * null list, or an HTTP error all end in listener.onError with the parser's code, which is -1
     * for HTTP errors.
     */
    private void handleLimitResponse(Response<ResponseMsg> response) {
        new ResponseParser<Limit>().parseBaseListResponse(response, context, Limit.class,
                new ResponseParser.ListCallback<Limit>() {
                    @Override
                    public void onSuccess(List<Limit> result) {
                        if (listener != null) {
                            // The list is never null here, since ResponseParser turns a null parse
                            // result into onError.
                            listener.onLimitsLoaded(result);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (listener != null) {
                            listener.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Replaces any earlier listener; passing null silences fetchLimits results because every
     * callback site checks for null.
     */
    public void setListener(LimitCallback listener) {
        this.listener = listener;
    }

    public void fetchConnectTypes(String studentId, final ResponseParser.ListCallback<ConnectType> callback) {
        // Uses user type 3 in the base params regardless of the logged-in user; guardians come
        // back as a JSON array of ConnectType.
        String params = paramsBuilder.buildParamsJson(3);
        apiService.listGuardians(studentId, params).enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                new ResponseParser<ConnectType>().parseBaseListResponse(
                        response, context, ConnectType.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                // Transport failures skip the parser and report the localized
                // network_request_error text; the same pattern repeats in each method below.
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void checkUserIsValid(String userName, String pwd, User user, final ResponseParser.ResultCallback<String> callback) {
        Map<String, Object> mobileMsg = paramsBuilder.buildParams(user.getUserType());
        // Put after buildParams so these keys overwrite the stored userId and userName it filled
        // in.
        mobileMsg.put("userId", user.getUserId());
        mobileMsg.put("userName", userName);
        mobileMsg.put("password", pwd);
        String params = JSON.toJSONString(mobileMsg);
        apiService.checkUserIsValid(params).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<String>().parseObjectResponse(
                        response, context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    /**
     * 发送验证码
     */
    public void sendVerificationCode(String phone, int userType, final ResponseParser.ResultCallback<String> callback) {
        Map<String, Object> requestMap = paramsBuilder.buildParams(userType);
        requestMap.put("mobile", phone);
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.fetchProveCode(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                // Passing String.class makes the parser hand over the content text untouched
                // instead of parsing it as JSON.
                new ResponseParser<String>().parseObjectResponse(
                        response, context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    /**
     * The new phone is sent under the "userName" key, replacing the stored username that
     * buildParams put there.
     */
    public void modifyPhone(String phone, String pcode, User user, final ResponseParser.ResultCallback<String> callback) {
        Map<String, Object> requestMap = paramsBuilder.buildParams(user.getUserType());
        requestMap.put("userName", phone);
        requestMap.put("pcode", pcode);
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.modifyTelephone(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<String>().parseObjectResponse(response,
                        context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    /**
     * The dictionary type is sent under the "type" key of the request.
     */
    public void fetchPublicCodes(String type, User user, final ResponseParser.ListCallback<PublicCode> callback) {
        Map<String, Object> requestMap = paramsBuilder.buildParams(user.getUserType());
        requestMap.put("type", type);
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.fetchDictionaries(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                // parseListResponse expects the MobileMsg content to be JSON array text; flags 3
                // and 4 end in onError here, with no logout dialog.
                new ResponseParser<PublicCode>().parseListResponse(response,
                        context, PublicCode.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void modifyGuardianType(String connectType, String guardianId, String studentId,
                                    final ResponseParser.ResultCallback<String> callback) {
        // Fixed user type 3 is used, and the new connectType is sent together with the guardian
        // and student ids.
        Map<String, Object> requestMap = paramsBuilder.buildParams(3);
        requestMap.put("connectType", connectType);
        requestMap.put("guardianId", guardianId);
        requestMap.put("studentId", studentId);
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.modifyGuardianType(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<String>().parseObjectResponse(response,
                        context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void setMainGuardian(String guardianId, String studentId, final ResponseParser.ResultCallback<String> callback) {
        // Fixed user type 3 plus guardianId and studentId, the same body unbindGuardianStudent
        // sends; only the service endpoint differs.
        Map<String, Object> requestMap = paramsBuilder.buildParams(3);
        requestMap.put("guardianId", guardianId);
        requestMap.put("studentId", studentId);
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.alterMainGuardian(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<String>().parseObjectResponse(
                        response, context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void unbindGuardianStudent(String guardianId, String studentId, final ResponseParser.ResultCallback<String> callback) {
        // Same body as setMainGuardian, sent to the delete endpoint instead.
        Map<String, Object> requestMap = paramsBuilder.buildParams(3);
        requestMap.put("guardianId", guardianId);
        requestMap.put("studentId", studentId);
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.deleteGuardianShip(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<String>().parseObjectResponse(response,
                        context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void checkUser(String mobile, User user, final ResponseParser.ResultCallback<CheckUser> callback) {
        Map<String, Object> requestMap = paramsBuilder.buildParams(user.getUserType());
        // The mobile key sits beside the stored userName, so both the logged-in name and the
        // checked number are sent.
        requestMap.put("mobile", mobile);
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.checkUserExists(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                // CheckUser is parsed from the content JSON; onSuccess receives whatever the parse
                // returns, null included.
                new ResponseParser<CheckUser>().parseObjectResponse(response, context,
                        CheckUser.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void registerGuardian(String studentId, String phone, String guardianName, String sex,
                                 String otherType, String password, User user, final ResponseParser.ResultCallback<String> callback) {
        Map<String, Object> requestMap = paramsBuilder.buildParams(user.getUserType());
        requestMap.put("studentId", studentId);
        requestMap.put("mobile", phone);
        requestMap.put("guardianName", guardianName);
        requestMap.put("sex", sex);
        // The caller's otherType is sent under the connectType key.
        requestMap.put("connectType", otherType);
        requestMap.put("password", password);
        // Placed last so the passed User's id overwrites the stored one from buildParams.
        requestMap.put("userId", user.getUserId());
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.addGuardianShip(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<String>().parseObjectResponse(
                        response, context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    /**
     * The user id, old and new password travel as separate arguments to the service. The JSON body
     * holds only the common base params.
     */
    public void modifyPassword(String oldPwd, String newPwd, User user, final ResponseParser.ResultCallback<String> callback) {
        Map<String, Object> staffDetail = paramsBuilder.buildParams(user.getUserType());
        String detailJson = JSON.toJSONString(staffDetail);
        apiService.modifyPassword(user.getUserId(), oldPwd, newPwd, detailJson).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<String>().parseObjectResponse(
                        response, context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void fetchSystemMessages(int page, int pageSize, User user, final ResponseParser.ListCallback<SystemMessage> callback) {
        Map<String, Object> staffDetail = paramsBuilder.buildParams(user.getUserType());
        String detailJson = JSON.toJSONString(staffDetail);
        // page and pageSize go to the service as separate arguments next to the base-params JSON;
        // the result is a JSON array of SystemMessage.
        apiService.fetchSystemMessages(page, pageSize, detailJson).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<SystemMessage>().parseListResponse(response,
                        context, SystemMessage.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void fetchAboutUs(final ResponseParser.ResultCallback<AboutUs> callback) {
        // The service gets an empty string as its only argument, so no user or device params are
        // sent.
        apiService.fetchAboutUs("").enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                new ResponseParser<AboutUs>().parseBaseResponse(
                        response, context, AboutUs.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void fetchAdvertisements(User mUser, final ResponseParser.ListCallback<Advertisement> callback) {
        String params = paramsBuilder.buildParamsJson(mUser.getUserType());
        // The org id comes from the passed User and travels as its own service argument, while the
        // JSON params use that user's type.
        apiService.fetchAdvert(mUser.getOrgId(), params).enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                new ResponseParser<Advertisement>().parseBaseListResponse(
                        response, context, Advertisement.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void fetchServerParams(int userType, String orgId, final ResponseParser.ResultCallback<ServerParamas> callback) {
        Map<String, Object> requestMap = paramsBuilder.buildParams(userType);
        // orgId is sent twice, inside the JSON body and as a separate service argument.
        requestMap.put("orgId", orgId);
        String mobileMsg = JSON.toJSONString(requestMap);
        Logger.logDebug("mobileMsg:" + mobileMsg);
        apiService.fetchServersByOrg(orgId, mobileMsg).enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                new ResponseParser<ServerParamas>().parseBaseResponse(
                        response, context, ServerParamas.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    /**
     * Only the caller's mobileMsg is sent, with no common user or device params added.
     */
    public void fetchCameras(String mobileMsg, final ResponseParser.ListCallback<Camera> callback) {
        // Cameras come back as JSON array text in the MobileMsg content.
        apiService.fetchCameraList(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<Camera>().parseListResponse(response,
                        context, Camera.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    /**
     * This map is built from scratch rather than from buildParams, so no stored userId, userType
     * or userName is included. The caller-supplied deviceId is sent as userEquipmentId.
     */
    public void resetPassword(String mobile, String pcode, String password, String deviceId, final ResponseParser.ResultCallback<String> callback) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("mobile", mobile);
        requestMap.put("pcode", pcode);
        requestMap.put("password", password);
        requestMap.put("userEquipmentId", deviceId);
        // terminalId is fixed at "1", the same value RequestParams puts in every other body.
        requestMap.put("terminalId", "1");
        String mobileMsg = JSON.toJSONString(requestMap);
        apiService.findPassword(mobileMsg).enqueue(new Callback<MobileMsg>() {
            @Override
            public void onResponse(Response<MobileMsg> response) {
                new ResponseParser<String>().parseObjectResponse(
                        response, context, String.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void fetchVideoInfo(String studentId, String userId, String orgId, String mobileMsg, final ResponseParser.ResultCallback<VideoInfo> callback) {
        // All four values go to the service unchanged; the result is a single VideoInfo, null when
        // content is empty on flag 1.
        apiService.checkWatchPermission(studentId, userId, orgId, mobileMsg).enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                new ResponseParser<VideoInfo>().parseBaseResponse(
                        response, context, VideoInfo.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void fetchVersion(int type, final ResponseParser.ResultCallback<Version> callback) {
        // map the user type to the app type code sent to the server
        String value = "3";
        // For example type 2 sends "4", type 4 sends "5", and type 3 or any other value such as 0
        // or 5 keeps the default "3".
        if (type == 3) {
            value = "3";
        } else if (type == 2) {
            value = "4";
        } else if (type == 4) {
            value = "5";
        }
        apiService.fetchAppVersion(value).enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                new ResponseParser<Version>().parseBaseResponse(
                        response, context, Version.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    public void fetchClasses(String orgId, String params, final ResponseParser.ListCallback<com.lanmerex.wosbblibrary.app.beans.Class> callback) {
        // params is passed through unchanged; no base params are added here, so the caller decides
        // the whole body.
        apiService.fetchClassesByOrg(orgId, params).enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                new ResponseParser<com.lanmerex.wosbblibrary.app.beans.Class>().parseBaseListResponse(
                        response, context, com.lanmerex.wosbblibrary.app.beans.Class.class, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onError(ResultCodes.NETWORK_ERROR, context.getString(R.string.network_request_error));
            }
        });
    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call instead of using
     * apiService, since this service needs its own base URL and a Gson converter; the caller's
     * Retrofit Callback gets the raw Weather response with no ResponseParser step.
     */
    public void fetchWeather(String code, Callback<Weather> callback) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies for this call.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Only the connect timeout is set, to 15 seconds; read and write timeouts stay at OkHttp's
        // defaults.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();
        // The base URL comes from the lanmerex.weatherUrl system property when it is set,
        // otherwise from the built-in default.
        ApiService api = new Retrofit.Builder()
                .baseUrl(System.getProperty("lanmerex.weatherUrl", "http://www.weather.com.cn/adat/cityinfo/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ApiService.class);
        // The city code is the only argument; success and failure both go straight to the caller's
        // callback.
        api.fetchWeather(code).enqueue(callback);
    }
}
