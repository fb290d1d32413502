/*
 * Static path and file helpers configured once by init with a writable directory and an
 * AssetManager. A path starting with "/" is a filesystem path; any other path is an asset path,
 * and isFileExist, getData and listDirectoryEntry branch on that first character. Files are looked
 * up in order: preload URL folder, preload folder, then bundled "game/" assets, so downloaded
 * files override bundled ones. reloadLocalVersion reads version.json through that lookup to set
 * the index page and resource version, which form the game URL reported to JS.
 */
package com.torbedor.djdwj;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.json.JSONObject;

public class FileUtils {
    /**
     * Writable root given to init. It must start with "/" so isFileExist treats derived paths as
     * files, and end with "/" because subfolder names are appended to it directly.
     */
    private static String sFileDirectory;
    private static AssetManager sAssetManager;
    /**
     * Subfolder names under the writable root. The trailing "/" lets file names be appended
     * directly.
     */
    private static String __DIR_PRELOAD__ = "preload/";
    private static String __DIR_ZIP__ = "zip/";
    private static String __DIR_TMP__ = "tmp/";
    /**
     * s_url_prefix plus the index page forms the game URL. s_url_path is the folder under preload
     * that holds moved download files.
     */
    private static String s_url_prefix = "http://203.0.113.10:31006/";
    private static String s_url_path = "http/203.0.113.10#0A31006/";
    private static String s_url = "";
    /**
     * Defaults that stay in effect when version.json is not found.
     */
    private static String s_index = "index.html";
    private static String s_native_version = "0.2.0";
    private static String s_res_version = "1.0";
    private static String s_localVersionFile = "version.json";

    /**
     * Must run before any other path or asset call, because both fields are read by them. It also
     * creates the download folders.
     */
    public static void init(String fileDirectory, AssetManager assetManager) {
        sFileDirectory = fileDirectory;
        sAssetManager = assetManager;
        tryCreateDownloadFolder();
    }

    public static void initLocalVersion() {
		reloadLocalVersion();
	}

    /**
     * version.json is found through getFileFullPath, so a downloaded copy wins over the bundled
     * one. When no file is found, the defaults stay and s_url is still rebuilt, for example as
     * prefix plus "index.html". A missing key throws and skips the rebuild.
     */
    public static void reloadLocalVersion() {
		try {
			JSONObject obj = FileUtils.getDataFromJsonFile(s_localVersionFile);
			if (obj != null) {
				s_index = obj.getString("index");
				s_res_version = obj.getString("version");
			}
			s_url = s_url_prefix + s_index;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static String getWritablePath() {
        return sFileDirectory;
    }

    public static String getPathWithInWritable(String path) {
        String writablePath = getWritablePath();
        return writablePath + path;
    }

    /**
     * No leading "/", so lookups built on this path go to the AssetManager.
     */
    public static String getDefaultPath() {
        return "game/";
    }

    public static String getPathWithInDefaultPath(String path) {
        String defaultPath = getDefaultPath();
        return defaultPath + path;
    }

    /*
    * 1、读取游戏地址的时候，不带 /
    * 2、读取预热文件夹，可写目录下，游戏的时候，需要带/
    * */
    public static String getFileFullPath(String filePath) {
        // Returns the first existing location: preload URL folder, preload folder, then bundled
        // assets. For example, "version.json" after a download resolves to writable root +
        // "preload/" + s_url_path + "version.json". Returns null when no location has the file.
        String preloadUrlPath = isFileExist(getFileWithInPreloadUrlPath(filePath));
        if (preloadUrlPath != null) {
            return preloadUrlPath;
        }
        String preloadPath = isFileExist(getFileWithInPreloadPath(filePath));
        if (preloadPath != null) {
            return preloadPath;
        }
        String defaultPath = isFileExist(getPathWithInDefaultPath(filePath));
        if (defaultPath != null) {
            return defaultPath;
        }
        return null;
    }

    public static String getFileWithInPreloadPath(String filePath) {
        String preloadPath = getPreloadPath();
        return preloadPath + filePath;
    }

    public static String getFileWithInPreloadUrlPath(String filePath) {
        String preloadUrlPath = getPreloadUrlPath();
        return preloadUrlPath + filePath;
    }

    public static String getPreloadPath() {
        return getPathWithInWritable(__DIR_PRELOAD__);
    }

    /**
     * This folder sits inside the preload folder, so it is checked before the preload folder
     * itself in getFileFullPath.
     */
    public static String getPreloadUrlPath() {
        return getFileWithInPreloadPath(s_url_path);
    }

    public static String getZipPath() {
        return getPathWithInWritable(__DIR_ZIP__);
    }

    public static String getTmpPath() {
        return getPathWithInWritable(__DIR_TMP__);
    }

    /**
     * mkdirs creates missing parents as well. Errors are only printed.
     */
    public static void tryCreateDownloadFolder() {
        try {
            createFolder(getPreloadPath());
            createFolder(getZipPath());
            createFolder(getTmpPath());
            createFolder(getPreloadUrlPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getGameUrl() {
        return s_url;
    }

    public static String getClientVersion() {
        return s_native_version+s_res_version;
    }

    public static String getResVersion() {
        return s_res_version;
    }

    public static String getNativeVersion() {
        return s_native_version;
    }

    // path的类型，必须是 XX/XX/XX 格式，文件名，不能结尾是/
    public static String getFileName(String path) {
        // "a/b/c.zip" gives "c.zip", "c.zip" with no slash is returned as is, and "a/b/" gives
        // null.
        int lastIndex = path.lastIndexOf("/");
        if (lastIndex == -1) {
            return path;
        }
        if (lastIndex == path.length() - 1) {
            return null;
        }
        return path.substring(lastIndex + 1, path.length());
    }

    // 创建路径，如果传入的path 是 xx/xx/xx 则转换成 xx/xx/
    public static void createFolder(String path) {
        try {
            // Keeps everything up to the last "/", so "a/b/c.txt" becomes "a/b/", while a path
            // already ending in "/" is kept whole. A path with no "/" becomes empty and nothing is
            // created. This is why callers can pass a file path to create its parent.
            int lastIndex = path.lastIndexOf("/");
            if (lastIndex != path.length() - 1) {
                path = path.substring(0, lastIndex + 1);
            }
            if (path.length() > 0) {
                File file = new File(path);
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void moveFile(String srcFile, String dstFile) {
    }

    public static void removeFile(String filePath) {
        File file = new File(filePath);
        file.delete();
    }

    public static void moveFolderContent(String srcPath, String dstPath, CopyFileInterface cb) {
        // Moves, rather than copies, every file under srcPath to the same relative path under
        // dstPath, replacing existing targets and reporting after each file. The suffix is cut by
        // srcPath's length, so srcPath must be absolute and in File's form. Example: src "/w/tmp/"
        // and file "/w/tmp/a/b.png" give "a/b.png".
        ArrayDeque<File> fileDq = FileUtils.getAllFileWithInPath(srcPath);
        if (fileDq != null) {
            int totalCount = fileDq.size();
            int curCount = 0;
            while (!fileDq.isEmpty()) {
                // version.json files sit at the tail of the queue, so the new version.json only
                // lands after all other files are in place.
                File file = fileDq.pollFirst();
                String srcFilePath = file.getAbsolutePath();
                String fileSuffixPath = srcFilePath.substring(srcPath.length());
                String dstFilePath = dstPath + fileSuffixPath;
                File newFile = new File(dstFilePath);
                if (newFile.exists()) {
                    newFile.delete();
                }
                FileUtils.createFolder(newFile.getAbsolutePath());
                // renameTo moves within one filesystem, and both folders sit under the writable
                // root.
                file.renameTo(newFile);
                curCount++;
                if (cb != null) {
                    // The callback runs on the caller's thread, which is unzip's thread when
                    // called from DownHelper.
                    cb.callback(totalCount, curCount);
                }
            }

        }
    }

    public static void copyTmpToPreloadUrl(CopyFileInterface cb) {
        String srcPath = getTmpPath();
        String dstPath = getPreloadUrlPath();
        FileUtils.moveFolderContent(srcPath, dstPath, cb);
    }

    /**
     * Breadth-first walk that returns files only, never directories. Files named version.json go
     * to the tail and all others to the head. Returns null when path is not an existing directory
     * or when any listing throws.
     */
    public static ArrayDeque<File> getAllFileWithInPath(String path) {
        try {
            File rootFile = new File(path);
            if (!(rootFile.exists() && rootFile.isDirectory())) {
                return null;
            }
            ArrayDeque<File> fileQueue = new ArrayDeque<File>();
            ArrayDeque<File> dirQueue = new ArrayDeque<File>();
            dirQueue.add(rootFile);
            while (dirQueue.isEmpty() == false) {
                File dir = dirQueue.poll();
                File[] subFiles = dir.listFiles();
                for (int i = 0; i < subFiles.length; ++i) {
                    File subFile = subFiles[i];
                    if (subFile.isDirectory()) {
                        dirQueue.add(subFile);
                    } else {
                        String name = subFile.getName();
                        if (name.equals(s_localVersionFile)) {
                            fileQueue.addLast(subFile);
                        } else {
                            fileQueue.addFirst(subFile);
                        }
                    }
                }
            }
            return fileQueue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String isFileExist(String filePath) {
        // Returns the path itself when found, else null, so lookups can be chained. Asset paths
        // are probed by opening and closing the asset. A missing asset returns null quietly; other
        // errors are printed and also end in null.
        if (filePath.charAt(0) != '/') {
            try {
                InputStream is = sAssetManager.open(filePath);
                if (is != null) {
                    is.close();
                    return filePath;
                }
            } catch (FileNotFoundException e) {
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                return filePath;
            }
        }
        return null;
    }

    public static JSONObject getDataFromJsonFile(String filePath) {
        // Uses the same override order as getFileFullPath. Any read or parse error gives null.
        String fullFilePath = getFileFullPath(filePath);
        if (fullFilePath != null) {
            try {
                String data = FileUtils.getData(fullFilePath);
                return new JSONObject(data);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static String getData(String strFilePath) {
        // Reads the whole asset or file into memory and decodes it with the platform default
        // charset through ByteArrayOutputStream.toString(). Returns null on any error.
        if (strFilePath.charAt(0) != '/') {
            try {
                InputStream is = sAssetManager.open(strFilePath);
                byte[] temp = new byte[1024];
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                int len = 0;
                while ((len = is.read(temp)) > 0) {
                    sb.write(temp, 0, len);
                }
                is.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            try {
                FileInputStream is = new FileInputStream(strFilePath);
                byte[] temp = new byte[1024];
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                int len = 0;
                while ((len = is.read(temp)) > 0) {
                    sb.write(temp, 0, len);
                }
                is.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static ArrayList<String> listDirectoryEntry(String strPath) {
        ArrayList<String> allEntry = new ArrayList<String>();
        // Assets give only the names directly inside the folder. Files give absolute paths of
        // everything below the folder, recursively, including directories. On an error, whatever
        // was gathered so far is returned.
        if (strPath.charAt(0) != '/') {
            try {
                String[] names = sAssetManager.list(strPath);
                for (int i = 0; i < names.length; ++i) {
                    allEntry.add(names[i]);
                    Log.d("listDirectoryEntry", names[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ArrayDeque<File> fileQueue = new ArrayDeque<File>();
                fileQueue.add(new File(strPath));
                while (fileQueue.isEmpty() == false) {
                    File file = fileQueue.poll();
                    if (file.isDirectory()) {
                        File[] subFiles = file.listFiles();
                        for (int j = 0; j < subFiles.length; ++j) {
                            File subFile = subFiles[j];
                            allEntry.add(subFile.getAbsolutePath());
                            Log.d("listDirectoryEntry", subFile.getAbsolutePath());
                            if (subFile.isDirectory()) {
                                fileQueue.add(subFile);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return allEntry;
    }

    public static ArrayList<String> listAssetsDir() {
        // The asset root is passed without a trailing "/" because AssetManager.list takes a folder
        // name.
        String tmpDir = "game";
        ArrayList<String> allEntry = FileUtils.listDirectoryEntry(tmpDir);
        return allEntry;
    }

    public static ArrayList<String> listWriteDir() {
        String tmpDir = getWritablePath();
        ArrayList<String> allEntry = FileUtils.listDirectoryEntry(tmpDir);
        return allEntry;
    }

    public static ArrayList<String> listTmpDir() {
        String tmpDir = getTmpPath();
        ArrayList<String> allEntry = FileUtils.listDirectoryEntry(tmpDir);
        return allEntry;
    }

    public static ArrayList<String> listZipDir() {
        String tmpDir = getZipPath();
        ArrayList<String> allEntry = FileUtils.listDirectoryEntry(tmpDir);
        return allEntry;
    }

    public static ArrayList<String> listPreloadDir() {
        String tmpDir = getPreloadPath();
        ArrayList<String> allEntry = FileUtils.listDirectoryEntry(tmpDir);
        return allEntry;
    }

    public static ArrayList<String> listPreloadUrlDir() {
        String tmpDir = getPreloadUrlPath();
        ArrayList<String> allEntry = FileUtils.listDirectoryEntry(tmpDir);
        return allEntry;
    }
}
