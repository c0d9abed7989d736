/*
 * Fetches one URL with a new OkHttpClient on the background thread and streams the body into a
 * file named after the URL's last path segment. The outcome is handed to the main thread, where
 * onPostExecute posts it for any subscriber.
 */
package org.valrito.noorlib.service.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.valrito.noorlib.app.net.DownloadTaskCompleted;
import org.greenrobot.eventbus.EventBus;

/**
 * Downloads the file at the given URL into the app's external Downloads folder, then posts a
 * DownloadTaskCompleted on EventBus: the saved file's name on success, the URL with success false
 * otherwise.
 */
public class DownloadFileTask extends AsyncTask<String, Void, DownloadTaskCompleted> {

    public final Context context;

    public DownloadFileTask(Context context) {
        this.context = context;
    }

    @Override
    public DownloadTaskCompleted doInBackground(String... urls) {
        // Only the first URL is used; any others are ignored.
        String url = urls[0];
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return new DownloadTaskCompleted(url, false);
                }
                // A path ending in /books/a.pdf names the file a.pdf; a URL with no path segment
                // gives null and fails below.
                String name = Uri.parse(url).getLastPathSegment();
                // getExternalFilesDir returns null when shared storage is unavailable.
                File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (name == null || folder == null || !(folder.isDirectory() || folder.mkdirs())) {
                    return new DownloadTaskCompleted(url, false);
                }
                // An existing file of that name is overwritten.
                File file = new File(folder, name);
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                // Success carries just the file name, not its folder or the URL.
                return new DownloadTaskCompleted(file.getName(), true);
            }
        } catch (IOException | IllegalArgumentException e) {
            return new DownloadTaskCompleted(url, false);
        }
    }

    @Override
    public void onPostExecute(DownloadTaskCompleted result) {
        EventBus.getDefault().post(result);
    }
}
