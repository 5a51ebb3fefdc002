/*
 * Builds the common identity block most requests start from: stored user id and user name from
 * AppPrefs, the device id, the caller's user type and a fixed terminal id of "1".
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public class RequestParams extends BasePresenter {

    public RequestParams(Context context) {
        super(context);
    }

    /**
     * Same five keys as buildParams, already serialized; use buildParams instead when keys must be
     * added before serialization.
     */
    public String buildParamsJson(int userType) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("userId", AppPrefs.getInstance(context).getUserId());
        requestMap.put("userType", userType);
        requestMap.put("userEquipmentId", AppConstants.getDeviceId(context));
        requestMap.put("terminalId", "1");
        requestMap.put("userName", AppPrefs.getInstance(context).getUsername());
        return JSON.toJSONString(requestMap);
    }

    /**
     * Returns a new mutable HashMap on each call, so callers can put or overwrite keys, as
     * ApiRepository does with userName and userId, without touching other requests.
     */
    public Map<String, Object> buildParams(int userType) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("userId", AppPrefs.getInstance(context).getUserId());
        requestMap.put("userType", userType);
        requestMap.put("userEquipmentId", AppConstants.getDeviceId(context));
        requestMap.put("terminalId", "1");
        requestMap.put("userName", AppPrefs.getInstance(context).getUsername());
        return requestMap;
    }
}
