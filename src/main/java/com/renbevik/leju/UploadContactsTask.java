package com.renbevik.leju;

import a.a.a.a.b.a_2;
import a.a.a.a.b.e;
import a.a.a.a.u;

import com.renbevik.leju.transfer.HttpClient;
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

    /**
     * Results map the same way as in UrlFetchTask: 200 goes to onStream, 408 to onStart, and
     * anything else to onEnd. An exception also ends in onEnd, without a stack trace.
     */
    @Override
    public final void run() {
        new HttpClient();
        String httpUrl = this.url;
        String tk = this.token;
        ProgressListener listener = this.callback;
        u httpClient = new u();
        a_2 httpPost = new a_2(httpUrl);
        httpPost.a(new e(tk));
        try {
            int ret = httpClient.a(httpPost);
            if (ret == 200) {
                listener.onStream(httpPost.j(), httpPost.r());
            } else if (ret == 408) {
                listener.onStart();
            } else {
                listener.onEnd();
            }
        } catch (Exception ex) {
            listener.onEnd();
            System.err.println("uploadContacts exception");
        }
        // Runs after the result or the exception has been handled.
        httpPost.t();
    }
}
