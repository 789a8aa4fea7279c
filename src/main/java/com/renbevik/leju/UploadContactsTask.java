/*
 * POSTs the token string as the request body to url on the cached pool and reports through a
 * ProgressListener. A status of 200 passes the reply stream and its length to onStream, 408 calls
 * onStart, and any other status or an exception calls onEnd.
 */
package com.renbevik.leju;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

import com.renbevik.leju.transfer.ProgressListener;

final class UploadContactsTask implements Runnable {
    private final ProgressListener callback;
    private ImcpManager owner;
    private final String token;
    private final String url;

    UploadContactsTask(ImcpManager owner, String url, String token, ProgressListener callback) {
        this.owner = owner;
        this.url = url;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpClient httpClient = new HttpClient();
        PostMethod httpPost = new PostMethod(url);
        httpPost.setRequestEntity(new StringRequestEntity(token));
        try {
            int ret = httpClient.executeMethod(httpPost);
            if (ret == 200) {
                // onStream must finish reading the stream before it returns, because
                // releaseConnection runs right after and frees the connection behind it.
                callback.onStream(httpPost.getResponseBodyAsStream(), httpPost.getResponseContentLength());
            } else if (ret == 408) {
                callback.onStart();
            } else {
                callback.onEnd();
            }
        } catch (Exception ex) {
            callback.onEnd();
            System.err.println("uploadContacts exception");
        }
        // Runs on every path, including after a caught exception.
        httpPost.releaseConnection();
    }
}
