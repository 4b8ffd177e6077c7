/*
 * Downloads one or more URLs to matching file paths, one after another, and reports start,
 * progress, error and finish to a listener on the main thread. downloadMultiple resets the shared
 * state and checks the lists. A single background thread then sums the content lengths and creates
 * each file and an OkHttp request keyed by its path. Finally it starts a chain in which each
 * finished write triggers the next index. Progress bytes add up across all files in mCurrentSize
 * against mTotalSize. State lives in the singleton and is reset by each call.
 */
package com.renvoza.onewayvideo.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renvoza.onewayvideo.OneWayVideoSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtil implements Handler.Callback {
    /**
     * 文件的下载路径与保存路径数量不一致
     */
    private static final String TEXT_FILE_AMOUNT_ERROR = "文件的下载路径与保存路径数量不一致";
    /**
     * 文件保存失败
     */
    private static final String TEXT_SAVE_FILE_ERROR = "文件保存失败";
    /**
     * 文件下载失败
     */
    private static final String TEXT_DOWNLOAD_FILE_ERROR = "文件下载失败";
    /**
     * 没有文件需要下载
     */
    private static final String TEXT_NO_FILE_NEED_DOWNLOAD = "没有文件需要下载";

    /**
     * Message codes sent from worker threads to handleMessage; obj carries a message string for
     * errors and a DownloadInfo for progress.
     */
    private static final int MSG_DOWNLOAD_START = 1000;
    private static final int MSG_DOWNLOAD_PROGRESS = 1001;
    private static final int MSG_DOWNLOAD_ERROR = 1002;
    private static final int MSG_DOWNLOAD_FINISH = 1003;

    public interface DownloadListener {
        void onDownloadStart();

        void onDownloadProgress(long currentSize, long totalSize);

        void onDownloadError(String errorMsg);

        void onDownloadFinish();
    }

    /**
     * Both maps are keyed by save path, so two entries with the same path share one file and both
     * use the request of the later one.
     */
    private final Map<String, File> mFileCacheMap = new HashMap<>();
    private final Map<String, Request> mRequestCacheMap = new HashMap<>();
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Bound to the main looper with this class as its callback, so handleMessage and every
     * listener call run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * One worker thread, so the length-probing step of successive calls runs in turn; the HTTP
     * downloads themselves run on OkHttp's threads.
     */
    private final ExecutorService mThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Running byte count across every file of the current run; each progress message takes a copy
     * of it in a DownloadInfo.
     */
    private long mCurrentSize;
    private long mTotalSize;

    private DownloadListener mDownloadListener;

    private DownloadUtil() {

    }

    /**
     * Holder idiom: INSTANCE is created when Singleton is first loaded, which happens on the first
     * call here.
     */
    public static DownloadUtil getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Wraps the pair into one-element lists; a null url or path is kept as it is and later skipped
     * by calcTotalSize.
     */
    public void downloadSingle(String url, String savePath, DownloadListener listener) {
        List<String> urlList = new ArrayList<>(1);
        urlList.add(url);
        List<String> savePathList = new ArrayList<>(1);
        savePathList.add(savePath);
        downloadMultiple(urlList, savePathList, listener);
    }

    public void downloadMultiple(List<String> urlList, List<String> pathList, DownloadListener listener) {
        // Reset runs before validation, so even a rejected call reports to the new listener.
        resetData(listener);
        // Errors are posted through the Handler, so the listener is called on the main thread and
        // not inside this call.
        if (urlList.isEmpty() || pathList.isEmpty()) {
            sendMessage(MSG_DOWNLOAD_ERROR, TEXT_NO_FILE_NEED_DOWNLOAD);
            return;
        }
        // Example: two URLs with one save path fail here without any network access.
        if (urlList.size() != pathList.size()) {
            sendMessage(MSG_DOWNLOAD_ERROR, TEXT_FILE_AMOUNT_ERROR);
            return;
        }
        startDownload(urlList, pathList);
    }

    private void resetData(DownloadListener listener) {
        mFileCacheMap.clear();
        mRequestCacheMap.clear();
        mCurrentSize = 0;
        mTotalSize = 0;
        mDownloadListener = listener;
    }

    private void startDownload(final List<String> urlList, final List<String> pathList) {
        mThreadExecutor.execute(() -> {
            sendMessage(MSG_DOWNLOAD_START, null);
            // Lengths are fetched first so progress can be reported against a total. A run with no
            // request to send, or a file that could not be created (-1), ends with an error.
            mTotalSize = calcTotalSize(urlList, pathList);
            if (mTotalSize < 0 || mRequestCacheMap.isEmpty()) {
                sendMessage(MSG_DOWNLOAD_ERROR, TEXT_NO_FILE_NEED_DOWNLOAD);
                return;
            }
            // Starts the chain at index 0; each later file is started from the previous file's
            // response callback, not from a loop here.
            actualDownload(0, pathList);
        });
    }

    private void sendMessage(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    private long calcTotalSize(List<String> urlList, List<String> pathList) {
        long totalSize = 0;
        // The length probe connects to each URL, and the download then requests it again, so every
        // URL is contacted twice.
        for (int i = 0, size = urlList.size(); i < size; i++) {
            String url = urlList.get(i);
            String savePath = pathList.get(i);
            // A skipped pair gets neither a file nor a request, so the chain later stops at that
            // index: an empty path reports no file to download, and an empty url with a path
            // reports a save error.
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
                continue;
            }
            try {
                URL netUrl = new URL(url);
                URLConnection conn = netUrl.openConnection();
                // A failed or unknown (-1) length adds nothing, but the file and request are
                // still prepared.
                totalSize += Math.max(conn.getContentLength(), 0);
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            } catch (IOException ignored) {

            }
            // If any file cannot be created, the whole run is aborted by returning -1.
            if (!buildFile(savePath)) {
                return -1;
            }
            buildRequest(savePath, url);
        }
        // Example: files reporting 1000 and -1 bytes give a total of 1000, so the progress count
        // can pass the total while the second file streams.
        return totalSize;
    }

    private boolean buildFile(String path) {
        boolean isBuild;
        File file = new File(path);
        file.deleteOnExit();
        try {
            // A file left by an earlier run is kept; write2File replaces its content.
            isBuild = file.createNewFile() || file.isFile();
            // Stored even when isBuild ends up false because the path is a directory, but
            // calcTotalSize then aborts the run.
            mFileCacheMap.put(path, file);
        } catch (IOException e) {
            // Nothing is stored when createNewFile throws, for example when the parent directory
            // does not exist.
            isBuild = false;
        }
        return isBuild;
    }

    private void buildRequest(String path, String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // A plain GET with no extra headers; a duplicate path later overwrites this entry.
        mRequestCacheMap.put(path, request);
    }

    private void actualDownload(final int index, final List<String> pathList) {
        // Reaching the end of the list means every file was written, so finish is posted exactly
        // once.
        if (index >= pathList.size()) {
            sendMessage(MSG_DOWNLOAD_FINISH, null);
            return;
        }
        final String path = pathList.get(index);
        if (TextUtils.isEmpty(path)) {
            sendMessage(MSG_DOWNLOAD_ERROR, TEXT_NO_FILE_NEED_DOWNLOAD);
            return;
        }
        final File file = mFileCacheMap.get(path);
        if (file == null) {
            sendMessage(MSG_DOWNLOAD_ERROR, TEXT_SAVE_FILE_ERROR);
            return;
        }
        Request request = mRequestCacheMap.get(path);
        if (request == null) {
            sendMessage(MSG_DOWNLOAD_ERROR, TEXT_DOWNLOAD_FILE_ERROR);
            return;
        }
        // enqueue runs the call on OkHttp's threads, and only a successful write starts the next
        // file, so files download strictly in list order.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure ends the chain: files already written stay on disk and the remaining
                // ones are not fetched.
                sendMessage(MSG_DOWNLOAD_ERROR, TEXT_DOWNLOAD_FILE_ERROR);
                OneWayVideoSdk.log(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (body == null) {
                    sendMessage(MSG_DOWNLOAD_ERROR, TEXT_DOWNLOAD_FILE_ERROR);
                    return;
                }
                // An error status such as 404 saves nothing and ends the chain.
                if (!response.isSuccessful()) {
                    body.close();
                    sendMessage(MSG_DOWNLOAD_ERROR, TEXT_DOWNLOAD_FILE_ERROR);
                    return;
                }
                // The next call is enqueued from this callback and returns at once, so the call
                // stack does not grow with the number of files.
                if (write2File(body, file)) {
                    actualDownload(index + 1, pathList);
                } else {
                    sendMessage(MSG_DOWNLOAD_ERROR, TEXT_DOWNLOAD_FILE_ERROR);
                }
            }
        });
    }

    /**
     * Streams the body into the file in chunks of up to 2048 bytes, replacing any existing
     * content, and posts one progress message per chunk.
     */
    private boolean write2File(ResponseBody body, File file) {
        boolean isWriteSuccess = true;
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len;
        FileOutputStream fos = null;
        try {
            is = body.byteStream();
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                // Example: a 5000-byte file takes at least three reads, so it posts at least three
                // progress messages, and the count keeps growing into the next file.
                mCurrentSize += len;
                // A new DownloadInfo for each message, so the main thread sees the values of that
                // chunk even while the worker keeps writing.
                sendMessage(MSG_DOWNLOAD_PROGRESS, new DownloadInfo(mCurrentSize, mTotalSize));
            }
            fos.flush();
        } catch (IOException e) {
            isWriteSuccess = false;
            OneWayVideoSdk.log(e.getMessage());
        } finally {
            // A failure while closing is ignored and does not change the returned result.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {

            }
        }
        return isWriteSuccess;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown codes return false, which lets the Handler fall back to its own handleMessage.
        switch (msg.what) {
            case MSG_DOWNLOAD_START:
                onStart();
                return true;
            case MSG_DOWNLOAD_PROGRESS:
                // The cast holds because only write2File sends this code, and always with a
                // DownloadInfo.
                DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                onProgress(downloadInfo.currentSize, downloadInfo.totalSize);
                return true;
            case MSG_DOWNLOAD_ERROR:
                onError((String) msg.obj);
                return true;
            case MSG_DOWNLOAD_FINISH:
                onFinish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Each dispatcher drops the event when no listener was given.
     */
    private void onStart() {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadStart();
        }
    }

    private void onProgress(long currentSize, long totalSize) {
        OneWayVideoSdk.log("currentSize = " + currentSize + ", totalSize = " + totalSize);
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadProgress(currentSize, totalSize);
        }
    }

    private void onError(String errorMsg) {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadError(errorMsg);
        }
    }

    private void onFinish() {
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadFinish();
        }
    }

    /**
     * Carries the two counters of one progress message from the worker thread to the main thread.
     */
    private static final class DownloadInfo {
        long currentSize;
        long totalSize;

        DownloadInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }
    }

    private static class Singleton {
        private static final DownloadUtil INSTANCE = new DownloadUtil();
    }
}
