/*
 * Connects the JS game to a native zip update. A "callNative" handler on nativeAndroid parses JSON
 * messages and either replies with version info or starts a download. startDownloadZip reuses a
 * cached zip whose trailing MD5 checks out; otherwise it downloads the zip on a new thread.
 * checkZipMd5 must pass before unzip runs. unzip extracts into the tmp folder and then calls
 * copyTmpFolder, which moves the files into the preload URL folder. Every stage is reported
 * through doDownLoadStateCallback on the UI thread. dispose unregisters the handler and drops both
 * references.
 */
package com.torbedor.djdwj;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class DownHelper {
    private String TAG = "DownHelper";
    private EgretNativeAndroid nativeAndroid;
    private Activity activity;
    private String downZipUrl;

    /**
     * Registers the JS handler at once, so JS can call in as soon as this object exists. Both
     * arguments are dereferenced by registration and by later callbacks.
     */
    DownHelper(EgretNativeAndroid nativeAndroid, Activity activity) {
        this.nativeAndroid = nativeAndroid;
        this.activity = activity;
        this.registerNativeInterfaces();
    }

    /**
     * Setting the handler to null stops JS messages from reaching this instance. dispose calls
     * this while nativeAndroid is still set.
     */
    private void removeNativeInterfaces() {
        nativeAndroid.setExternalInterface("callNative", null);
    }

    private void registerNativeInterfaces() {
        // Messages are JSON objects with a "type" field. "startDownloadZip" also needs "downUrl",
        // and "getNativeInfo" needs nothing more. Other types are ignored. Malformed JSON or a
        // missing field is caught and only printed, so JS gets no reply.
        nativeAndroid.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get message: " + message);
                try {
                    JSONObject obj = new JSONObject(message);
                    String type = obj.getString("type");
                    if (type.equals("startDownloadZip")) {
                        String url = obj.getString("downUrl");
                        // When a download is needed this returns quickly. A cached zip that passes
                        // the check is verified and extracted on this callback's thread before it
                        // returns.
                        startDownloadZip(url);
                    } else if (type.equals("getNativeInfo")) {
                        setNativeInfo_ToJs();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startDownloadZip(final String downloadUrl) {
        downZipUrl = downloadUrl;
        // The saved name is the URL's last path segment. For example, a URL ending in
        // "/res/v2.zip" is stored as the zip folder path plus "v2.zip".
        String zipSaveFile = FileUtils.getZipPath() + FileUtils.getFileName(downloadUrl);
        // A zip left by an earlier call is reused only if its embedded MD5 matches. Otherwise it
        // is deleted, so the download below, which opens the file in append mode, starts from an
        // empty file.
        if (FileUtils.isFileExist(zipSaveFile) != null) {
            // 检查zip是否可用
            File file = new File(zipSaveFile);
            if (checkZipMd5(file)) {
                unzip(file);
                return;
            } else {
                // 校验失败，删除这个zip
                FileUtils.removeFile(zipSaveFile);
            }
        }
        // =========规定好格式 zip包的md5追加在包的后面
        final File file = new File(zipSaveFile);
        // Network I/O runs on its own thread. Progress and results reach JS through
        // doDownLoadStateCallback, which reposts them to the UI thread.
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                HttpURLConnection connection = null;
                FileOutputStream outputStream = null;
                boolean isOK = false;
                try {
                    URL url = new URL(downloadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // Only a 200 response is read. Any other code reports Error_DownLoad with the
                    // code's name as the reason, and isOK stays false.
                    if (connection.getResponseCode() == 200) {
                        inputStream = connection.getInputStream();
                        // At this point any cached copy has either been unzipped and returned, or
                        // been deleted, so appending writes into a new file.
                        outputStream = new FileOutputStream(file, true);
                        // HttpURLConnection returns -1 when the server sends no length. JS then
                        // receives totalSize -1 with every progress step.
                        int contentLength = connection.getContentLength();
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        int total = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                            total += len;
                            //下载进度
                            JSONObject obj = new JSONObject();
                            obj.put("totalSize", contentLength);
                            obj.put("curSize", total);
                            // One progress message is posted per read of up to 4096 bytes. For
                            // example, a 10000-byte body read in full buffers gives curSize 4096,
                            // 8192 and then 10000.
                            doDownLoadStateCallback(DownStep.DownStep_DownLoadZip, obj);
                            Log.d(TAG, "下载进度：" + "total=" + total + "contentLength=" + contentLength);
                        }
                        isOK = true;
                    } else {
                        doDownLoadErrorStateCallback(DownErrorCode.Error_DownLoad, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doDownLoadErrorStateCallback(DownErrorCode.Error_DownLoad, e);
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If any close throws, the thread ends here without verifying or
                        // unzipping, and JS receives no further state.
                        return;
                    }
                }
                // Verification runs after every stream is closed, so the whole file is on disk. On
                // a mismatch the file is left in place; the next call finds it, fails the check
                // and deletes it.
                if (isOK) {
                    // 下载完成
                    if (checkZipMd5(file)) {
                        unzip(file);
                    } else {
                        doDownLoadErrorStateCallback(DownErrorCode.Error_CheckZipMd5, null);
                    }
                }
            }
        };
        Thread t = new Thread(networkTask);
        t.start();
    }

    /**
     * The expected layout is the zip content followed by the raw 16-byte MD5 of that content. The
     * method hashes the first length-16 bytes, collects the last 16 into bufferMd5 and compares
     * the two. A file of 16 bytes or fewer, or any read error, gives false.
     */
    private boolean checkZipMd5(File file) {
        byte[] bufferFile = new byte[1024];
        byte[] bufferMd5 = new byte[16];
        FileInputStream in = null;
        try {
            // 读大小
            int fileLen = (int) file.length();
            // The length is handled as an int, so the file is taken to be below 2^31 bytes.
            int contentLen = fileLen - 16;
            if (contentLen <= 0) {
                return false;
            }
            int lastAllSize = 0;
            int allSize = 0;
            int lenFile = 0;
            int lenMd5 = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((lenFile = in.read(bufferFile)) != -1) {
                // Each read covers bytes lastAllSize up to allSize. Example: a 2500-byte file has
                // contentLen 2484. Reads of 1024, 1024 and 452 bytes end at 1024, 2048 and 2500.
                // The third read straddles the boundary, so its first 436 bytes (2484-2048) are
                // hashed and its last 16 go to bufferMd5.
                lastAllSize = allSize;
                allSize += lenFile;
                if (allSize > contentLen) {
                    // A read that starts at or past contentLen holds only trailer bytes and is
                    // copied whole. This happens when the boundary falls exactly on the edge of a
                    // read.
                    if (lastAllSize >= contentLen) {
                        for (int i = 0; i < lenFile; ++i) {
                            bufferMd5[lenMd5++] = bufferFile[i];
                        }
                    } else {
                        md5.update(bufferFile, 0, contentLen - lastAllSize);
                        for (int i = contentLen - lastAllSize; i < lenFile; ++i) {
                            bufferMd5[lenMd5++] = bufferFile[i];
                        }
                    }
                } else {
                    md5.update(bufferFile, 0, lenFile);
                }
            }
            byte[] contentMd5 = md5.digest();
            // The digest is always 16 bytes, matching the fixed size of bufferMd5, so the
            // comparison is byte by byte.
            return Arrays.equals(bufferMd5, contentMd5);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Extracts every entry into the tmp folder, keeping entry paths. It then deletes the zip,
     * reports FinishUnZipFile and starts the move into the preload URL folder. Any failure closes
     * the stream, deletes the zip and reports Error_UnZip; files already extracted stay in tmp.
     */
    private void unzip(File file) {
        //========解压路径
        int BUFFER = 4096;
        String savePath = FileUtils.getTmpPath();
        ZipInputStream zis = null;
        try {
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    byte data[] = new byte[BUFFER];
                    String strEntry = entry.getName();
                    // 拼接全路径
                    File entryFile = new File(savePath + strEntry);
                    // 跳过解压目录之外的条目
                    if (!entryFile.getCanonicalPath().startsWith(new File(savePath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Names ending in "/" are directory entries. For file entries the parent is
                    // created first, because a zip need not list a folder before its contents.
                    if (strEntry.endsWith("/")) {
                        entryFile.mkdirs();
                    } else {
                        // 创建父目录
                        File entryDir = new File(entryFile.getParent());
                        if (!entryDir.exists()) {
                            entryDir.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(entryFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                        try {
                            int count;
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the archive, so this loop copies exactly one entry.
                            while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                dest.write(data, 0, count);
                            }
                            dest.flush();
                        } finally {
                            dest.close();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Rethrowing sends a per-entry error to the outer handler, which aborts the
                    // whole extraction.
                    throw ex;
                }
            }
            // The stream is closed before the delete, so the zip file is no longer held open.
            zis.close();
            // 把解压完的zip删除
            file.delete();
            // 解压完成
            doDownLoadStateCallback(DownStep.DownStep_FinishUnZipFile, null);
            // The move that follows runs on this same thread. If tmp holds no files, no copy
            // callbacks fire and End is never posted.
            Log.d(TAG, "解压成功：");
            // 把临时目录复制到正式目录
            copyTmpFolder(true);
        } catch (Exception e) {
            e.printStackTrace();
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ce) {
                    ce.printStackTrace();
                }
            }
            file.delete();
            doDownLoadErrorStateCallback(DownErrorCode.Error_UnZip, e);
        }
    }

    /**
     * With bNeedCallBack false, files are moved silently with no progress or End message. With
     * true, each moved file produces a CopyUnZipFile message, and End is sent after the last one.
     */
    void copyTmpFolder(boolean bNeedCallBack) {
        CopyFileInterface cb = null;
        if (bNeedCallBack) {
            cb = new CopyFileInterface() {
                @Override
                public void callback(int totalCount, int curCount) {
                    //拷贝文件进度
                    Log.d(TAG, "总拷贝数量：" + totalCount);
                    Log.d(TAG, "当前拷贝数量：" + curCount);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("totalCount", totalCount);
                        obj.put("curCount", curCount);
                        doDownLoadStateCallback(DownStep.DownStep_CopyUnZipFile, obj);
                        // The counts are equal only on the last file. For example, 3 files give
                        // curCount 1, 2 and 3, and End follows the third message.
                        if (totalCount == curCount) {
                            finishDownload();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        FileUtils.copyTmpToPreloadUrl(cb);
    }

    void finishDownload() {
        doDownLoadStateCallback(DownStep.DownStep_End, null);
    }

    /**
     * Replies to "getNativeInfo" with "setNativeInfo|" followed by JSON of both versions and the
     * game URL, using the same "name|json" form as state messages. It calls callJS on the calling
     * thread, not through runOnUiThread. gameUrl is whatever FileUtils last loaded.
     */
    private void setNativeInfo_ToJs() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("nativeVersion", FileUtils.getNativeVersion());
            obj.put("resVersion", FileUtils.getResVersion());
            obj.put("gameUrl", FileUtils.getGameUrl());
            String objStr = obj.toString();
            String callStr = "setNativeInfo|" + objStr;
            nativeAndroid.callExternalInterface("callJS", callStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds "step" to the given object, or to a new one when obj is null, and posts the call to the
     * UI thread, so it can be used from the download thread. The object is changed later on the UI
     * thread, so each caller passes a fresh one. Example: a progress message is sent as
     * {"totalSize":...,"curSize":...,"step":3}.
     */
    private void doDownLoadStateCallback(final DownStep step, final JSONObject obj) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject o = obj;
                    if (o == null) {
                        o = new JSONObject();
                    }
                    o.put("step", step.value);
                    String objStr = o.toString();
                    Log.d(TAG, objStr);
                    String callStr = "doDownLoadStateCallback|" + objStr;
                    nativeAndroid.callExternalInterface("callJS", callStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        activity.runOnUiThread(runnable);
    }

    /**
     * Builds "reason" and "code". The reason is the exception's message when there is one,
     * otherwise the code's name. For example, a non-200 response gives reason "Error_DownLoad",
     * code 0, and step -1 is added by doDownLoadStateCallback. Android's JSONObject drops a key
     * that is put with a null value, so a null exception message leaves "reason" out.
     */
    private void doDownLoadErrorStateCallback(DownErrorCode errorCode, Exception e) {
        try {

            JSONObject obj = new JSONObject();
            if (e != null) {
                obj.put("reason", e.getLocalizedMessage());
            } else {
                obj.put("reason", errorCode.str);
            }
            obj.put("code", errorCode.value);
            doDownLoadStateCallback(DownStep.DownStep_Error, obj);

            String logstr = "下载失败回调code=" + errorCode.str;
            if (e != null) {
                logstr += ("reason=" + e.getLocalizedMessage());
            }
            Log.d(TAG, logstr);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Unregisters the handler first, while nativeAndroid is still set, then clears both
     * references.
     */
    protected void dispose() {
        this.removeNativeInterfaces();
        this.nativeAndroid = null;
        this.activity = null;
    }
}
