/*
 * Probes a URL with one HTTP GET and turns the response status into a CallResult, so it can run as
 * a Callable off the main thread.
 */
package com.valsatia.model;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

//用GET请求试探网址，成功时结果为该网址
public class TryLoadUrl implements Callable<CallResult> {

    private final String url;

    public TryLoadUrl(String url) {
        this.url = url;
    }

    @Override
    public CallResult call() throws Exception {
        // Connection failures and timeouts are thrown out of call, not turned into a failed
        // result.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            int code = conn.getResponseCode();
            // Any status below 400 counts as reachable; a 404 gives the failure text "url 返回 404".
            if (code < 400) {
                return new CallResult(true, url);
            }
            return new CallResult(false, url + " 返回 " + code);
        } finally {
            conn.disconnect();
        }
    }
}
