/*
 * Turns a Retrofit response into a callback result: an HTTP failure gives onError(-1, ""), and on
 * HTTP success the body's flag picks the path, with 1 meaning decode the content into the
 * requested type and other flags an error carrying the flag as code. Two body shapes are handled:
 * MobileMsg, whose content is text, and ResponseMsg, whose content may be any JSON value and is
 * first turned into text. The single-object parsers answer flags 3 and 4 with a LogoutHelper
 * confirm dialog leading to AccountSkipActivity and skip the callback, while the list parsers
 * report those flags as plain errors. A null response returns with no callback.
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.beans.MobileMsg;
import com.lanmerex.wosbblibrary.app.beans.ResponseMsg;
import com.lanmerex.wosbblibrary.app.ui.account.AccountSkipActivity;

import java.util.List;

import retrofit2.Response;

public class ResponseParser<T> {

    /**
     * Receives one decoded object, or the flag and message on failure; onSuccess may get null.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(int code, String msg);
    }

    /**
     * List counterpart; onSuccess only gets a non-null list, since both list parsers turn a null
     * parse result into onError.
     */
    public interface ListCallback<T> {
        void onSuccess(List<T> result);

        void onError(int code, String msg);
    }

    // parse the response to obj
    public void parseObjectResponse(Response<MobileMsg> response, Context context, Class<?> type,
                                    ResultCallback<T> callback) {
        if (response == null) return;
        if (response.isSuccess()) {
            int resultCode = response.body().getFlag();
            T responseObj;
            if (response.body().getFlag() == 1) {
                String responseStr = response.body().getContent();
                // Requesting String.class skips JSON parsing and hands over the raw content text.
                if (type.equals(String.class)) {
                    responseObj = (T) responseStr;
                } else {
                    // Any other type is parsed from the content as a JSON object; the unchecked
                    // cast relies on the caller's T matching type.
                    responseObj = (T) JSON.parseObject(responseStr, type);
                }
                // Both branches call onSuccess, so a null parse result, for example from null
                // content, is still delivered as success.
                if (responseObj != null) {
                    callback.onSuccess(responseObj);
                } else {
                    callback.onSuccess(responseObj);
                }
            } else if (response.body().getFlag() == 3) {
                String message = response.body().getContent();
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.account_invalid);
                }
                // Empty content falls back to the account_invalid string; the dialog takes the
                // place of the callback, so the caller gets neither onSuccess nor onError.
                new LogoutHelper(context).showConfirmDialog(message, 1, 1, AccountSkipActivity.class);
            } else if (response.body().getFlag() == 4) {
                String message = response.body().getContent();
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.account_invalid);
                }
                new LogoutHelper(context).showConfirmDialog(message, 1, 1, AccountSkipActivity.class);
            } else if (TextUtils.isEmpty(response.body().getContent())) {
                callback.onError(resultCode, "");
            } else {
                callback.onError(resultCode, response.body().getContent());
            }
        } else {
            // HTTP-level failures report code -1 with an empty message.
            callback.onError(-1, "");
        }
    }

    /**
     * Handles ResponseMsg responses, whose content is any JSON value. A string content is handed on
     * as it is; any other content is first re-serialized to JSON text. Null content on flag 1 gives
     * onSuccess(null).
     */
    public void parseBaseResponse(Response<ResponseMsg> response, Context context, Class<?> type,
                                  ResultCallback<T> callback) {
        if (response == null) return;
        if (response.isSuccess()) {
            int resultCode = response.body().getFlag();
            T responseObj;
            // Starting empty means null content ends up as "" and is caught by the empty checks
            // below.
            String responseStr = "";
            if (response.body().getContent() instanceof String) {
                responseStr = (String) response.body().getContent();
            } else if (response.body().getContent() != null) {
                responseStr = JSON.toJSONString(response.body().getContent());
            }
            if (response.body().getFlag() == 1) {
                if (TextUtils.isEmpty(responseStr)) {
                    callback.onSuccess(null);
                } else {
                    if (type.equals(String.class)) {
                        responseObj = (T) responseStr;
                    } else {
                        responseObj = (T) JSON.parseObject(responseStr, type);
                    }
                    if (responseObj != null) {
                        callback.onSuccess(responseObj);
                    } else {
                        callback.onSuccess(responseObj);
                    }
                }
            } else if (response.body().getFlag() == 3) {
                // The dialog shows the text form of the content, so non-string content appears as
                // its JSON text.
                String message = responseStr;
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.account_invalid);
                }
                new LogoutHelper(context).showConfirmDialog(message, 1, 1, AccountSkipActivity.class);
            } else if (response.body().getFlag() == 4) {
                String message = responseStr;
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.account_invalid);
                }
                new LogoutHelper(context).showConfirmDialog(message, 1, 1, AccountSkipActivity.class);
            } else if (TextUtils.isEmpty(responseStr)) {
                callback.onError(resultCode, "");
            } else {
                callback.onError(resultCode, responseStr);
            }
        } else {
            callback.onError(-1, "");
        }
    }

    public void parseListResponse(Response<MobileMsg> response, Context context, Class<?> type,
                                  ListCallback<T> callback) {
        if (response == null) return;
        if (response.isSuccess()) {
            int resultCode = response.body().getFlag();
            List<T> responseObj;
            if (response.body().getFlag() == 1) {
                String responseStr = response.body().getContent();
                // Asking for String.class elements on flag 1 reports onError with an empty message
                // instead of parsing.
                if (type.equals(String.class)) {
                    callback.onError(resultCode, "");
                } else {
                    // Content is parsed as a JSON array whose elements are of type; a null result
                    // becomes onError.
                    responseObj = (List<T>) JSON.parseArray(responseStr, type);
                    if (responseObj != null) {
                        callback.onSuccess(responseObj);
                    } else {
                        callback.onError(resultCode, "");
                    }
                }
            } else if (response.body().getFlag() == 3) {
                // Unlike parseObjectResponse, flags 3 and 4 show no logout dialog and just report
                // onError with the flag and an empty message.
                callback.onError(resultCode, "");
            } else if (response.body().getFlag() == 4) {
                callback.onError(resultCode, "");
            } else if (TextUtils.isEmpty(response.body().getContent())) {
                callback.onError(resultCode, "");
            } else {
                callback.onError(resultCode, response.body().getContent());
            }
        } else {
            callback.onError(-1, "");
        }
    }

    public void parseBaseListResponse(Response<ResponseMsg> response, Context context, Class<?> type,
                                  ListCallback<T> callback) {
        if (response == null) return;
        if (response.isSuccess()) {
            int resultCode = response.body().getFlag();
            List<T> responseObj;
            String responseStr = "";
            // Content is turned into text as in parseBaseResponse; non-string content such as an
            // array is re-serialized before parseArray reads it.
            if (response.body().getContent() instanceof String) {
                responseStr = (String) response.body().getContent();
            } else if (response.body().getContent() != null) {
                responseStr = JSON.toJSONString(response.body().getContent());
            }
            // Unlike parseBaseResponse, empty content on flag 1 does not become onSuccess(null);
            // it goes to parseArray, and a null list ends in onError.
            if (response.body().getFlag() == 1) {
                if (type.equals(String.class)) {
                    callback.onError(resultCode, "");
                } else {
                    responseObj = (List<T>) JSON.parseArray(responseStr, type);
                    if (responseObj != null) {
                        callback.onSuccess(responseObj);
                    } else {
                        callback.onError(resultCode, "");
                    }
                }
            } else if (response.body().getFlag() == 3) {
                // Flags 3 and 4 are plain errors here too, with no dialog.
                callback.onError(resultCode, "");
            } else if (response.body().getFlag() == 4) {
                callback.onError(resultCode, "");
            } else if (TextUtils.isEmpty(responseStr)) {
                callback.onError(resultCode, "");
            } else {
                // The message is the content's text form, so object content arrives as its
                // serialized JSON.
                callback.onError(resultCode, responseStr);
            }
        } else {
            callback.onError(-1, "");
        }
    }
}
