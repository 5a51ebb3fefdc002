/*
 * Drives ResponseParser with server replies that Gson builds from short JSON strings, and logs
 * every callback as one entry in calls. Each test then checks the whole sequence and order of
 * outcomes with a single string comparison. The object and list methods take a MobileMsg whose
 * list content is itself a JSON string, while the base variants take a ResponseMsg whose content
 * is already structured. Flag 1 with content succeeds, other flags reach onError with the flag as
 * the code, and a failed HTTP reply gives code -1. Flag 4 logs out instead of answering.
 */
package com.lanmerex.wosbblibrary.app.role;

import com.google.gson.Gson;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.MobileMsg;
import com.lanmerex.wosbblibrary.app.beans.ResponseMsg;
import com.lanmerex.wosbblibrary.app.beans.Version;
import com.lanmerex.wosbblibrary.app.ui.account.AccountSkipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The flag rules every server answer goes through. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    /**
     * Callback log shared by the helpers; JUnit builds a new instance per test, so every test
     * starts with it empty.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Logs "ok" with the result, or "error" with the code and message. A null message would print
     * as "null", so the expected empty text shows the parser passes an empty string.
     */
    private <T> ResponseParser.ResultCallback<T> result() {
        return new ResponseParser.ResultCallback<T>() {
            public void onSuccess(T result) {
                calls.add("ok " + result);
            }

            public void onError(int code, String msg) {
                calls.add("error " + code + " " + msg);
            }
        };
    }

    /**
     * The list variant logs only the size of the result.
     */
    private <T> ResponseParser.ListCallback<T> list() {
        return new ResponseParser.ListCallback<T>() {
            public void onSuccess(List<T> result) {
                calls.add("ok " + result.size());
            }

            public void onError(int code, String msg) {
                calls.add("error " + code + " " + msg);
            }
        };
    }

    private static <T> Response<T> reply(String json, Class<T> type) {
        // Response.success wraps the parsed body as a successful HTTP 200 reply, with no network
        // involved.
        return Response.success(new Gson().fromJson(json, type));
    }

    @Test
    public void objectAnswers() {
        ResponseParser<Object> parser = new ResponseParser<>();
        // With String.class, content 'done' is passed through as is, giving "ok done".
        parser.parseObjectResponse(reply("{flag:1,content:'done'}", MobileMsg.class), RuntimeEnvironment.getApplication(), String.class, result());
        parser.parseObjectResponse(reply("{flag:2,content:'refused'}", MobileMsg.class), RuntimeEnvironment.getApplication(), String.class, result());
        // Flag 2 without content gives code 2 and an empty message.
        parser.parseObjectResponse(reply("{flag:2}", MobileMsg.class), RuntimeEnvironment.getApplication(), String.class, result());
        // Structured content is mapped onto Version, so the inline callback can cast and read
        // versionCode 2.
        parser.parseBaseResponse(reply("{flag:1,content:{versionCode:2,url:'x'}}", ResponseMsg.class), RuntimeEnvironment.getApplication(), Version.class, new ResponseParser.ResultCallback<Object>() {
            public void onSuccess(Object result) {
                calls.add("version " + ((Version) result).getVersionCode());
            }

            public void onError(int code, String msg) {
            }
        });
        parser.parseBaseResponse(reply("{flag:2,content:'refused'}", ResponseMsg.class), RuntimeEnvironment.getApplication(), String.class, result());
        // An HTTP 500 with an empty body has no flag to read; the parser reports -1 with an empty
        // message.
        parser.parseBaseResponse(Response.<ResponseMsg>error(500, ResponseBody.create(MediaType.parse("text/plain"), "")), RuntimeEnvironment.getApplication(), String.class, result());
        assertEquals("[ok done, error 2 refused, error 2 , version 2, error 2 refused, error -1 ]", calls.toString());
    }

    @Test
    public void listAnswers() {
        ResponseParser<Object> parser = new ResponseParser<>();
        // The content string holds an array: two elements give "ok 2", and the empty array on the
        // next call gives "ok 0".
        parser.parseListResponse(reply("{flag:1,content:'[{title:\"a\"},{title:\"b\"}]'}", MobileMsg.class), RuntimeEnvironment.getApplication(), Version.class, list());
        parser.parseListResponse(reply("{flag:1,content:'[]'}", MobileMsg.class), RuntimeEnvironment.getApplication(), Version.class, list());
        // Flag 1 without content is an error with code 1, not an empty success.
        parser.parseListResponse(reply("{flag:1}", MobileMsg.class), RuntimeEnvironment.getApplication(), Version.class, list());
        // Unlike the object parser, the list parser gives an empty message here even though
        // content is present.
        parser.parseListResponse(reply("{flag:3,content:'gone'}", MobileMsg.class), RuntimeEnvironment.getApplication(), Version.class, list());
        // The base list variant takes the array directly, without a string layer, giving "ok 1".
        parser.parseBaseListResponse(reply("{flag:1,content:[{versionCode:1}]}", ResponseMsg.class), RuntimeEnvironment.getApplication(), Version.class, list());
        assertEquals("[ok 2, ok 0, error 1 , error 3 , ok 1]", calls.toString());
    }

    @Test
    public void accountNoLongerValidLogsOutInsteadOfAnswering() throws Exception {
        Screens.reset();
        ResponseParser<Object> parser = new ResponseParser<>();
        parser.parseObjectResponse(reply("{flag:4}", MobileMsg.class), RuntimeEnvironment.getApplication(), String.class, result());
        ShadowLooper.idleMainLooper();
        // Neither success nor error reaches the caller.
        assertEquals(0, calls.size());
        // no screen to ask on: straight to the account screen
        assertEquals(AccountSkipActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }
}
