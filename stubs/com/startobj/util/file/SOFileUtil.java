// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.file;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SOFileUtil {

    private static final byte[] KEY = "startobj.account".getBytes();

    /** folder/fileName under the shared storage root. */
    public static String obtainFilePath(Context context, String folder, String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), folder), fileName).getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    public static String readFileSdcardFile(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeFileSdcardFile(String path, String data, boolean append) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** AES under the library's key, as Base64 text. */
    public static String encrypt(String text) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text.trim(), Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
