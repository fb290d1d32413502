/*
 * Builds the SDK's modal dialogs: a retry prompt after a failed upgrade check, an upgrade notice,
 * an anti-addiction notice and an exit confirmation. Each public factory fills a private builder
 * with localized strings from SOCommonUtil.S and wires its buttons. A button either dismisses its
 * dialog, starts another action, or posts a HandlerConfig code to the caller's Handler. The exit
 * dialog picks its form from the config that NetworkUtil.obtainConfig stores in ParamUtil. The
 * anti-addiction dialog is the only one kept in static state.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.config.HandlerConfig;
import com.valtavo.msdk.custom.view.XiPuDialog;
import com.valtavo.msdk.custom.view.XiPuWithImageDialog;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.model.UpgradeModel;

/**
 * 关于对话框的工具类
 * 
 */
public class DialogUtil {
    /** 防沉迷对话框 **/
    private static XiPuDialog antiAddictionDialog;

    public static XiPuDialog createCheckUpgradeDialog(final Activity activity, final Handler handle) {
        // Built on every call, so it belongs to the activity and handler passed in.
        return createCheckUpgradeBuilder(activity, handle).create();
    }

    public static XiPuDialog createUpgradeDialog(final Activity activity, final UpgradeModel model) {
        // Built on every call, so a newer UpgradeModel shows its own title, text and URL.
        return createUpgradeBuilder(activity, model).create();
    }

    /**
     * 创建防沉迷对话框
     * 
     * @param activity
     * @param message 显示的消息
     * @param is_quit 确定按钮是退出游戏(1)还是关闭窗口(0)
     * @return
     */
    public static XiPuDialog createAntiAddictionDialog(final Activity activity, final String message, final int is_quit,
            final Handler handle) {
        // A new notice replaces the one on screen, with its own message, is_quit and handler.
        if (antiAddictionDialog != null) {
            antiAddictionDialog.dismiss();
        }
        antiAddictionDialog = createAntiAddictionBuilder(activity, message, is_quit, handle).create();

        // The same instance is kept in the static field and returned; showing it is left to the
        // caller, and the next call dismisses it.
        return antiAddictionDialog;
    }

    public static Dialog createExitDialog(Activity activity, Handler handle) {
        // Falls back to the plain dialog when the config has not arrived yet or carried no
        // quit_config, since NetworkUtil stores a null QuitModel in that case.
        if (ParamUtil.getConfigModel() == null || ParamUtil.getConfigModel().getQuitModel() == null) {
            return createExitNoImageDialog(activity, handle);
        }
        return createExitWithImageDialog(activity, handle, ParamUtil.getConfigModel().getQuitModel());
    }

    /**
     * 没有带图片的退出对话框
     * 
     * @param activity
     * @param handle
     * @return
     */
    private static XiPuDialog createExitNoImageDialog(Activity activity, Handler handle) {
        return createExitBuilder(activity, handle).create();
    }

    /**
     * 带图片的退出对话框
     * 
     * @param activity
     * @param handle
     * @param quitModel
     * @return
     */
    private static XiPuWithImageDialog createExitWithImageDialog(Activity activity, Handler handle,
            QuitModel quitModel) {
        // Built on every call, like the others, for the activity and quitModel passed in.
        XiPuWithImageDialog.Builder bulider = createExitWithImageBuilder(activity, handle, quitModel);
        // The QuitModel goes to create() rather than to the builder; the builder only holds the
        // button labels, the cancelable flag and the listeners.
        return bulider.create(quitModel);
    }

    private static XiPuDialog.Builder createCheckUpgradeBuilder(final Activity activity, final Handler handler) {
        XiPuDialog.Builder checkUpgradeBuilder = new XiPuDialog.Builder(activity);
        // The only button is the cancel (negative) one, labelled "xp_tautology", and
        // setCanceable(false) is applied; no confirm label is set.
        checkUpgradeBuilder.setTitle(SOCommonUtil.S(activity, "xp_title_checkupgrade"))
                .setMessage(SOCommonUtil.S(activity, "xp_checkupgrade_failed"))
                .setCancel(SOCommonUtil.S(activity, "xp_tautology")).setCanceable(false);
        checkUpgradeBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 显示加载提示框
                XiPuUtil.showProgress(activity, false, 1000L);
                // Retries the check with the same handler, so its outcome arrives there as another
                // UPGRADE_SUCCESS, UPGRADE_NORMAL or UPGRADE_FAILURE message. The progress call
                // above runs first, and the dialog is dismissed only after the request has been
                // started.
                NetworkUtil.upgrade(activity, handler);
                dialog.dismiss();
            }
        });
        return checkUpgradeBuilder;
    }

    private static XiPuDialog.Builder createUpgradeBuilder(final Activity activity, final UpgradeModel model) {
        XiPuDialog.Builder upgradeBuilder = new XiPuDialog.Builder(activity);
        // Title and message come straight from the server's upgrade answer, as getStringDef
        // returned them.
        upgradeBuilder.setTitle(model.getTitle()).setMessage(model.getDescription())
                .setCancel(SOCommonUtil.S(activity, "xp_confirm")).setCanceable(false);
        upgradeBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download URL is handed to the system as an ACTION_VIEW intent and the dialog
                // is left open. startActivity throws ActivityNotFoundException if no app can
                // handle the URI.
                Uri uri = Uri.parse(model.getDownloadUrl());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        return upgradeBuilder;
    }

    private static XiPuDialog.Builder createAntiAddictionBuilder(final Activity activity, final String message,
            final int is_quit, final Handler handle) {
        XiPuDialog.Builder upgradeBuilder = new XiPuDialog.Builder(activity);
        // Only the message varies; the title and the single button label are fixed strings.
        upgradeBuilder.setTitle(SOCommonUtil.S(activity, "xp_dialog_tip")).setMessage(message)
                .setCancel(SOCommonUtil.S(activity, "xp_confirm")).setCanceable(false);
        upgradeBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only 0 closes the dialog; any other value, not just 1, sends ANTIADDICTION_EXIT and
                // leaves it open.
                if (is_quit == 0) {
                    dialog.dismiss();
                } else {
                    handle.sendEmptyMessage(HandlerConfig.ANTIADDICTION_EXIT);
                }
            }
        });
        return upgradeBuilder;
    }

    private static XiPuDialog.Builder createExitBuilder(final Activity activity, final Handler handler) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
        // setCanceable(true) is used here, unlike in the upgrade and anti-addiction dialogs. "yes"
        // is the confirm (positive) label and "no" the cancel (negative) one.
        builder.setMessage(SOCommonUtil.S(activity, "xp_is_exit")).setConfirm(SOCommonUtil.S(activity, "xp_yes"))
                .setCancel(SOCommonUtil.S(activity, "xp_no")).setCanceable(true);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends EXIT_SUCCESS without dismissing; the handler is left to close things.
                handler.sendEmptyMessage(HandlerConfig.EXIT_SUCCESS);
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing is the only effect of "no"; the handler is not told.
                dialog.dismiss();
            }
        });
        return builder;
    }

    private static XiPuWithImageDialog.Builder createExitWithImageBuilder(final Activity activity,
            final Handler handler, final QuitModel quitModel) {
        // No title or message is set here; the QuitModel is passed separately to create(). Both
        // buttons behave as in createExitBuilder, so the handler gets EXIT_SUCCESS from either
        // form of the exit dialog.
        XiPuWithImageDialog.Builder exitBulider = new XiPuWithImageDialog.Builder(activity);
        exitBulider.setCancel(SOCommonUtil.S(activity, "xp_continue_game"))
                .setConfirm(SOCommonUtil.S(activity, "xp_quit_game")).setCanceable(true)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(HandlerConfig.EXIT_SUCCESS);
                    }
                }).setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return exitBulider;
    }

}
