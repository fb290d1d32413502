/*
 * Static helpers shared by SDK screens, covering config loading, page opening, full-screen mode, a
 * loading dialog and saving an account image. The loading dialog lives in one static field, so at
 * most one is tracked at a time: showProgress closes any earlier one first, and cancelProgress
 * clears the field. Dialog and view calls here need the main thread.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.ui.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * SDK通用工具
 */
public class XiPuUtil {

    private static Dialog mProgressDialog;
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 加载AndroidManifest中的配置
     */
    public static void init(Activity activity) {
        ParamUtil.loadConfig(activity);
    }

    /**
     * 在SDK浏览器中打开网页
     */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * 隐藏虚拟按键，全屏
     */
    public static void hideBottomUIMenu(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 显示加载框；autoCancelMillis大于0时到时自动关闭
     */
    public static void showProgress(Activity activity, boolean cancelable, long autoCancelMillis) {
        cancelProgress();
        mProgressDialog = new Dialog(activity, SOCommonUtil.getRes4Sty(activity, "XpProgressDialog"));
        mProgressDialog.setContentView(SOCommonUtil.getRes4Lay(activity, "xp_loadingprogress"));
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
        if (autoCancelMillis > 0) {
            // Captured so the timer closes only the dialog it was set for. Example: showProgress
            // with 5000 ms, then again 2 s later with 0; at 5 s the first timer sees a different
            // dialog and leaves it open.
            final Dialog dialog = mProgressDialog;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog == mProgressDialog) {
                        cancelProgress();
                    }
                }
            }, autoCancelMillis);
        }
    }

    public static void cancelProgress() {
        if (mProgressDialog != null) {
            // Any exception from dismiss is only printed, and the field is cleared either way so
            // the next show starts fresh.
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog = null;
        }
    }

    /**
     * 把账号密码画成图片保存到相册
     */
    public static void screenCapture(Activity activity, String username, String password) throws Exception {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        // A fixed 600 by 200 white bitmap with 36 px black text at x 30 on baselines 80 and 150;
        // text wider than the bitmap is cut off at the right edge.
        Bitmap bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText("账号：" + username, 30, 80, paint);
        canvas.drawText("密码：" + password, 30, 150, paint);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file is named after the username, so saving the same account again overwrites its
        // image.
        File file = new File(dir, username + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closing in finally releases the stream even when compress throws; the exception
            // still reaches the caller.
            out.close();
        }
    }
}
