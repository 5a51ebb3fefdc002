/*
 * Retrofit declarations of the backend endpoints, resolved against the base URL that ApiClient
 * sets. Every method returns a Call, so the caller decides whether to run it synchronously or
 * queue it. All requests except fetchWeather are form-encoded POSTs, and most of them carry a
 * mobileMsg field. Several of them send that field alone, so all their data travels inside it.
 * Replies are parsed as ResponseMsg or MobileMsg, except fetchWeather, a GET that fills its path
 * segment, appends .html and returns a Weather.
 */
package com.lanmerex.wosbblibrary.app.api;

import com.lanmerex.wosbblibrary.app.beans.MobileMsg;
import com.lanmerex.wosbblibrary.app.beans.ResponseMsg;
import com.lanmerex.wosbblibrary.app.beans.Weather;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    /********************************** user **************************************************/

    // 登录
    @FormUrlEncoded
    @POST("serve/user/newLogin")
    Call<ResponseMsg> login(@Field("userType") int userType,
                            @Field("userName") String userName,
                            @Field("password") String password,
                            @Field("userEquipmentId") String equipmentId,
                            @Field("terminalId") String terminalId);

    /**
     * Sends nothing but mobileMsg, so any user data the check needs has to be packed inside that
     * string; the reply is parsed as MobileMsg.
     */
    @FormUrlEncoded
    @POST("serve/user/checkUserIsValid")
    Call<MobileMsg> checkUserIsValid(@Field("mobileMsg") String mobileMsg);

    // 更新头像
    @FormUrlEncoded
    @POST("serve/user/update")
    Call<MobileMsg> updateUserHead(@Field("id") String id,
                                   @Field("ftpServerId") String ftpServerId,
                                   @Field("type") int type,
                                   @Field("headImg") String headImg,
                                   @Field("mobileMsg") String mobileMsg);

    // 修改密码
    @FormUrlEncoded
    @POST("serve/user/modifyPwd")
    Call<MobileMsg> modifyPassword(@Field("userId") String userId,
                                   @Field("oldPwd") String oldPwd,
                                   @Field("newPwd") String newPwd,
                                   @Field("mobileMsg") String mobileMsg);

    // 重置密码
    @FormUrlEncoded
    @POST("serve/user/findPassword")
    Call<MobileMsg> findPassword(@Field("mobileMsg") String mobileMsg);

    // 获取验证码
    @FormUrlEncoded
    @POST("serve/user/getProveCode")
    Call<MobileMsg> fetchProveCode(@Field("mobileMsg") String mobileMsg);

    /*******************************************************************************************/


    /********************************** home ****************************************************/

    // 首页Ui
    @FormUrlEncoded
    @POST("serve/ui/kindergartenUi")
    Call<ResponseMsg> fetchKindergartenUi(@Field("orgId") String orgId,
                                          @Field("pictureType") String pictureType,
                                          @Field("mobileMsg") String mobileMsg);

    // 消息
    @FormUrlEncoded
    @POST("serve/notice/fetchSystemMessage")
    Call<MobileMsg> fetchSystemMessages(@Field("page") int page,
                                        @Field("rows") int rows,
                                        @Field("mobileMsg") String mobileMsg);

    // 天气
    @GET("{path}.html")
    Call<Weather> fetchWeather(@Path("path") String path);

    // 广告
    @FormUrlEncoded
    @POST("serve/home/app/advert")
    Call<ResponseMsg> fetchAdvert(@Field("orgId") String orgId,
                                  @Field("mobileMsg") String mobileMsg);

    /**
     * appType goes out as an int form field, written as its decimal text, together with orgId and
     * mobileMsg. As with fetchAdvert and fetchKindergartenUi, the reply is a ResponseMsg.
     */
    @FormUrlEncoded
    @POST("serve/home/mobile/menu")
    Call<ResponseMsg> fetchHomeMenu(@Field("appType") int appType,
                                    @Field("orgId") String orgId,
                                    @Field("mobileMsg") String mobileMsg);

    // 发布圈子
    @FormUrlEncoded
    @POST("serve/circle/release")
    Call<MobileMsg> releaseCircle(@Field("orgId") String orgId,
                                  @Field("content") String content,
                                  @Field("roleType") int roleType,
                                  @Field("createrUserId") String createrUserId,
                                  @Field("mobileMsg") String mobileMsg,
                                  @Field("stuId") String stuId,
                                  @Field("classId") String classId,
                                  @Field("resource") String resource);

    /*******************************************************************************************/


    /********************************** kg form**************************************************/

    // 添加食谱
    @FormUrlEncoded
    @POST("serve/recipe/add")
    Call<MobileMsg> addRecipe(@Field("title") String title,
                              @Field("content") String content,
                              @Field("createUserId") String createUserId,
                              @Field("orgId") String orgId,
                              @Field("resource") String resource,
                              @Field("mobileMsg") String mobileMsg);

    // 班级logo
    @FormUrlEncoded
    @POST("serve/user/update")
    Call<MobileMsg> updateClassLogo(@Field("classId") String classId,
                                    @Field("ftpServerId") String ftpServerId,
                                    @Field("logo") String logo,
                                    @Field("mobileMsg") String mobileMsg);

    /**
     * Posts to the same serve/user/update path as updateUserHead and updateClassLogo. The three
     * requests differ only in the set of form fields they send, so the field names are all that
     * tells them apart on the wire.
     */
    @FormUrlEncoded
    @POST("serve/user/update")
    Call<MobileMsg> updateOrgInfo(@Field("org") String org,
                                  @Field("picture") String picture,
                                  @Field("pictureType") String pictureType,
                                  @Field("name") String name,
                                  @Field("ftpServerId") String ftpServerId,
                                  @Field("mobileMsg") String mobileMsg);

    // 图片服务器
    @FormUrlEncoded
    @POST("serve/resource/fetchServerByOrg")
    Call<ResponseMsg> fetchServersByOrg(@Field("orgId") String orgId,
                                        @Field("mobileMsg") String mobileMsg);

    /*******************************************************************************************/


    // 视频监控
    @FormUrlEncoded
    @POST("serve/camera/checkUserIsPermitWatch")
    Call<ResponseMsg> checkWatchPermission(@Field("studentId") String studentId,
                                           @Field("userId") String userId,
                                           @Field("orgId") String orgId,
                                           @Field("mobileMsg") String mobileMsg);

    /**
     * Only mobileMsg is sent and the reply is a MobileMsg; compare fetchClassesByOrg below, which
     * returns a ResponseMsg.
     */
    @FormUrlEncoded
    @POST("serve/system/getDictionaries")
    Call<MobileMsg> fetchDictionaries(@Field("mobileMsg") String mobileMsg);

    /**
     * orgId is sent as its own field next to mobileMsg, not inside it, and the reply is parsed as
     * ResponseMsg.
     */
    @FormUrlEncoded
    @POST("serve/employee/findAllClassByOrgId")
    Call<ResponseMsg> fetchClassesByOrg(@Field("orgId") String orgId,
                                        @Field("mobileMsg") String mobileMsg);

    /**
     * The guardian calls from here through addGuardianShip each send only mobileMsg. Which
     * student, guardian or type they act on has to travel inside that string, and each reply is a
     * MobileMsg.
     */
    @FormUrlEncoded
    @POST("serve/student/modifyGuardianShipType")
    Call<MobileMsg> modifyGuardianType(@Field("mobileMsg") String mobileMsg);

    /**
     * Same single-field form as modifyGuardianType, on the guardian path.
     */
    @FormUrlEncoded
    @POST("serve/guardian/alterMainGuardian")
    Call<MobileMsg> alterMainGuardian(@Field("mobileMsg") String mobileMsg);

    /**
     * Same single-field form. Deletion is selected only by the path, since no separate fields are
     * sent.
     */
    @FormUrlEncoded
    @POST("serve/guardian/deleteGuardianShip")
    Call<MobileMsg> deleteGuardianShip(@Field("mobileMsg") String mobileMsg);

    /**
     * Existence check on the user path that sends mobileMsg alone and reads a MobileMsg.
     */
    @FormUrlEncoded
    @POST("serve/user/checkUserExist")
    Call<MobileMsg> checkUserExists(@Field("mobileMsg") String mobileMsg);

    /**
     * Same single-field form as the other guardian calls. Everything about the relation to add is
     * carried in mobileMsg.
     */
    @FormUrlEncoded
    @POST("serve/guardian/addGuardianShip")
    Call<MobileMsg> addGuardianShip(@Field("mobileMsg") String mobileMsg);

    // 成长宝典监护人
    @FormUrlEncoded
    @POST("serve/user/guardian/list")
    Call<ResponseMsg> listGuardians(@Field("studentId") String studentId,
                                    @Field("mobileMsg") String mobileMsg);

    /*******************************************************************************************/

    //　关于我们
    @FormUrlEncoded
    @POST("serve/about/fetchAboutUs")
    Call<ResponseMsg> fetchAboutUs(@Field("mobileMsg") String mobileMsg);

    // 视频监控列表
    @FormUrlEncoded
    @POST("serve/camera/fetchCameraList")
    Call<MobileMsg> fetchCameraList(@Field("mobileMsg") String mobileMsg);

    //检查更新
    @FormUrlEncoded
    @POST("serve/img/appVersion")
    Call<ResponseMsg> fetchAppVersion(@Field("type") String appType);

    /**
     * Unlike the mobileMsg-only calls, studentId and userId are sent as separate fields next to
     * mobileMsg, and the reply is a ResponseMsg rather than a MobileMsg.
     */
    @FormUrlEncoded
    @POST("serve/video/updateVideoUserTime")
    Call<ResponseMsg> updateVideoUserTime(@Field("studentId") String studentId,
                                          @Field("userId") String userId,
                                          @Field("mobileMsg") String mobileMsg);


    /**
     * mobileMsg is the only form field, so the new number and whatever identifies the user must be
     * packed into it.
     */
    @FormUrlEncoded
    @POST("serve/user/modifyUserTelephone")
    Call<MobileMsg> modifyTelephone(@Field("mobileMsg") String mobileMsg);
}
