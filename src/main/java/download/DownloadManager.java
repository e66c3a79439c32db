/*
 * A singleton downloader that fetches a URL with an HTTP GET on the shared background pool and
 * stores the body at a given path. The data goes to a path.tmp file first and is renamed to the
 * final path only after the whole body has been read, so the target never holds a partial
 * download. The callbacks run on the background thread: onStart first, then optionally onProgress
 * for each chunk, then onError or onComplete.
 */
package download;

import android.content.Context;

import com.tormedex.database.bean.TaskInfo;
import com.tormedex.downloadManage.download.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import worker.BackgroundExecutor;

/**
 * 文件下载: 在后台线程 GET 到文件
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public interface DownloadCallback {
        void onError(TaskInfo task, Task.DownloadError error);

        void onComplete(String taskId, String path, Object tag);

        void onProgress(TaskInfo task);

        void onPause(TaskInfo task);

        void onStart(TaskInfo task);
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(Context context, final boolean reportProgress, final String url, final String path, final DownloadCallback callback) {
        // The task id is the URL's hash code, so two downloads of the same URL share an id.
        final TaskInfo task = new TaskInfo(String.valueOf(url.hashCode()), url, path);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // onStart runs on the worker thread, not on the caller's thread.
                callback.onStart(task);
                File file = new File(path);
                File temp = new File(path + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200 is reported as a network error before any file is
                    // created.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onError(task, Task.DownloadError.NETWORK_ERROR);
                        return;
                    }
                    // Creates the target's directory so the temp file beside it can be opened.
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(temp);
                    byte[] buf = new byte[8192];
                    int n;
                    // The loop ends when read returns -1 at the end of the stream.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        if (reportProgress) {
                            // With reportProgress, the callback fires once per chunk of up to 8192
                            // bytes, so a 100 KB body gives at least 13 calls; the task object is
                            // passed, not a byte count.
                            callback.onProgress(task);
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (IOException e) {
                    // On an I/O failure the partial temp file is removed and the final file is
                    // left as it was.
                    temp.delete();
                    callback.onError(task, Task.DownloadError.NETWORK_ERROR);
                    return;
                }
                // The rename moves the complete temp file into place; if it fails, a file error is
                // reported and the temp file stays.
                if (!temp.renameTo(file)) {
                    callback.onError(task, Task.DownloadError.FILE_ERROR);
                    return;
                }
                // The tag argument is always null here.
                callback.onComplete(task.taskId, path, null);
            }
        });
    }
}
