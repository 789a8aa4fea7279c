/*
 * Uploads the file at filePath to url as a part named "file", sending the token as "tk" and uid as
 * "uid" parameters, through the app's own transfer HttpClient rather than the Apache one. The
 * callback goes to that client, and no status is checked here.
 */
package com.renbevik.leju;

import com.renbevik.leju.transfer.HttpClient;
import com.renbevik.leju.transfer.ProgressListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class UploadFileTask implements Runnable {
    private final ProgressListener callback;
    private final String url;
    private final String filePath;
    private ImcpManager owner;
    private final String token;
    private final String uid;

    UploadFileTask(ImcpManager owner, String uid, String token, String url, String filePath, ProgressListener callback) {
        this.owner = owner;
        this.uid = uid;
        this.token = token;
        this.url = url;
        this.filePath = filePath;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Map params = new HashMap();
        params.put("tk", token);
        params.put("uid", uid);
        new HttpClient().upload("file", url, params, new File(filePath), callback);
    }
}
