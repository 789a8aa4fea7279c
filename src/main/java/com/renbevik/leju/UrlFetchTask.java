/*
 * Downloads from url on the cached pool, with the token, uid and id added as query parameters, and
 * reports the outcome to a ProgressListener.
 */
package com.renbevik.leju;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

import com.renbevik.leju.transfer.ProgressListener;

final class UrlFetchTask implements Runnable {
    private final String id;
    private final ProgressListener callback;
    private ImcpManager owner;
    private final String token;
    private final String uid;
    private final String url;

    UrlFetchTask(ImcpManager owner, String uid, String token, String id, String url, ProgressListener callback) {
        this.owner = owner;
        this.uid = uid;
        this.token = token;
        this.id = id;
        this.url = url;
        this.callback = callback;
    }

    /**
     * Without an id or url, onEnd is called and no request is made. A result of 200 hands the reply
     * body and its length to onStream, 408 calls onStart, and anything else or an exception calls
     * onEnd.
     */
    @Override
    public final void run() {
        GetMethod httpGet;
        if (id != null && url != null) {
            HttpClient httpClient = new HttpClient();
            // With url "U", token "T", uid "V" and id "5" the request goes to "U?tk=T&uid=V&id=5".
            // Values are appended as they are, and a null token or uid becomes the text "null".
            String destPath = new StringBuilder(String.valueOf(url)).append("?").append("tk=").append(token)
                    .append("&").append("uid=").append(uid)
                    .append("&").append("id=").append(id).toString();
            httpGet = new GetMethod(destPath);
            try {
                int ret = httpClient.executeMethod(httpGet);
                if (ret == 200) {
                    // onStream must read the body before returning, because the connection is
                    // released right after this block.
                    callback.onStream(httpGet.getResponseBodyAsStream(), httpGet.getResponseContentLength());
                } else if (ret == 408) {
                    callback.onStart();
                } else {
                    callback.onEnd();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                callback.onEnd();
                System.err.println("页面无法访问" + url);
            }
            // Reached after every status and after a caught exception, so the connection is
            // released either way.
            httpGet.releaseConnection();
        } else {
            callback.onEnd();
        }
    }
}
