/*
 * Performs HTTP GET requests with Apache HttpClient and returns the response body as bytes without
 * ever throwing to the caller. Each fetch builds a new client with 15-second connect and read
 * timeouts and browser-compatible cookies. It reuses the cookie store kept from the last
 * successful response, so session cookies carry across calls. Failures become fixed byte strings:
 * "null" for a non-200 status or any other exception, plus separate markers for connect and read
 * timeouts. One shared instance is handed out by getInstance.
 */
package com.lanmerex.wosbblibrary.app.sdk;

import android.util.Log;

import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * org.apache.http API 封装。
 * 减少代码重复。
 */
public class HttpClientFetcher implements HttpFetcher {
    /**
     * Prefixed to host and target in fetch; no separator is inserted between the three parts, so
     * target supplies any leading slash.
     */
    static public String protocol = "http://";

    /**
     * Null until the first 200 response, then replaced after every successful fetch.
     */
    private CookieStore cookieStore;
    private String host;
    /**
     * Created by the first getInstance call; later calls return it and ignore their host argument.
     */
    static HttpClientFetcher instance;

    static public String apiPath = "/index.php?r=";

    static public String apiUrl = "http://m.dorvaza.com/apicode.php";

    public HttpClientFetcher(String host) {
        this.host = host;
    }

    public static HttpClientFetcher getInstance(String host) {
        if (instance == null) {
            instance = new HttpClientFetcher(host);
        }

        return instance;
    }

    private HttpParams createParams() {
        HttpParams httpParameters = new BasicHttpParams();

        HttpClientParams.setRedirecting(httpParameters, true);

        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 15000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClientParams.setCookiePolicy(httpParameters, CookiePolicy.BROWSER_COMPATIBILITY);

        return httpParameters;
    }

    @Override
    public byte[] fetch(String target) {
        byte[] ret;
        target = protocol + host + target;
        Log.i("xyztest", "requestGet url:" + target);
        try {
            HttpParams httpParams = createParams();

            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            if (cookieStore != null)
                client.setCookieStore(cookieStore);

            HttpGet get = new HttpGet(target);
            HttpResponse resp = client.execute(get);

            int code = resp.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                ret = EntityUtils.toByteArray(resp.getEntity());
                // Kept only after a 200, so cookies set by error responses are not carried
                // forward.
                cookieStore = client.getCookieStore();
            } else {
                HttpEntity entity = resp.getEntity();
                // Reading the error body into the log also consumes the entity.
                Log.d("samlee", target + ":" + resp.getStatusLine().toString() + EntityUtils.toString(entity));
                ret = "null".getBytes();
            }
        } catch (ConnectTimeoutException e1) {
            // These markers let callers tell the two timeouts apart from other failures, which all
            // return "null".
            ret = "Conn_timeOut".getBytes();
        } catch (SocketTimeoutException e2) {
            ret = "resp_timeOut".getBytes();
        } catch (Exception e) {
            target += ":exception";
            Log.d("samlee", target);
            ret = "null".getBytes();
            e.printStackTrace();
        }
        return ret;
    }
}
