/*
 * Builds a dialog that shows an image above up to two buttons, and provides a builder that
 * collects the dialog's settings. The Builder setters store the button texts, which button is
 * highlighted, three click listeners and whether the dialog can be cancelled. create(QuitModel)
 * then inflates the layout, loads the model's image with Glide, hides or highlights the buttons,
 * attaches the listeners and returns the dialog without showing it. Call the setters before
 * create, because create reads their values once. The exception is the click handlers, which read
 * their listener fields from the builder at the moment of the click.
 */
package com.valtavo.msdk.custom.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.model.QuitModel;

/**
 * 退出商或者防沉迷提示框（带图片的dialog）
 */
public class XiPuWithImageDialog extends Dialog
{
    /**
     * create compares these values with mBtnState. BTN_STATE_IMAGE is also the "which" argument
     * passed to the image listener, next to the platform's BUTTON_POSITIVE and BUTTON_NEGATIVE for
     * the two buttons.
     */
    public static final int BTN_STATE_CONFIRM = 1;//确认按钮选中状态
    public static final int BTN_STATE_CANCEL = 2;//取消按钮选中状态
    public static final int BTN_STATE_IMAGE = 3;//中间图像按钮状态

    public XiPuWithImageDialog(Context context) {
        super(context);
    }

    /**
     * create uses this constructor and passes, as the theme, the int that SOCommonUtil.getRes4Sty
     * returns for the name "XpDialog".
     */
    public XiPuWithImageDialog(Context context, int theme) {
        super(context, theme);
    }

    protected XiPuWithImageDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 创建带图片的Dialog
     * 自定义的布局
     */
    @SuppressLint("InflateParams")
    public static class Builder
    {
        Context mContext;
        QuitModel mQuitModel;
        private String mConfirm;//确认按钮文案
        private String mCancel;//取消按钮文案
        /**
         * Any value other than 1 or 2, including 3, leaves both buttons with the layout's own
         * colors.
         */
        private int mBtnState = BTN_STATE_CANCEL;//当前选中的按钮，1为确认按钮，2为取消按钮
        DialogInterface.OnClickListener mPositiveButtonClickListener;
        DialogInterface.OnClickListener mNegativeButtonClickListener;
        DialogInterface.OnClickListener mImageClickListener;
        /**
         * create passes this to Dialog.setCancelable. With false, neither the back key nor a touch
         * outside the dialog cancels it.
         */
        private boolean mCancelable = true;//默认点击空白地方能取消dialog

        public Builder(Context context) {
            super();
            this.mContext = context;
        }

        //设置确认按钮
        public Builder setConfirm(String confirm)
        {
            this.mConfirm = confirm;
            return this;
        }

        //设置取消按钮
        public Builder setCancel(String cancel)
        {
            this.mCancel = cancel;
            return this;
        }

        //确认按钮监听
        public Builder setPositiveButton(DialogInterface.OnClickListener onClickLisener)
        {
            this.mPositiveButtonClickListener = onClickLisener;
            return this;
        }

        //取消按钮监听
        public Builder setNegativeButton(DialogInterface.OnClickListener onClickLisener)
        {
            this.mNegativeButtonClickListener = onClickLisener;
            return this;
        }

        //图像按钮监听
        public Builder setImageButton(DialogInterface.OnClickListener onClickLisener)
        {
            this.mImageClickListener = onClickLisener;
            return this;
        }

        //设置选中（高亮）的按钮，1为确认按钮，2为取消按钮
        public Builder setButtonState(int state)
        {
            this.mBtnState = state;
            return this;
        }

        //设置点击外部和返回点击监听
        public Builder setCanceable(boolean cancelable)
        {
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * quitModel may be null. In that case the image keeps whatever the layout gives it and
         * gets no built-in click action, but an image listener set on the builder is still
         * attached. Each call builds a new dialog and view tree from the builder's current values.
         */
        public XiPuWithImageDialog create(QuitModel quitModel)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            XiPuWithImageDialog xsDialog = new XiPuWithImageDialog(mContext, SOCommonUtil.getRes4Sty(mContext, "XpDialog"));
            //加载dialog布局.注：可以自定义修改xp_layout_dialog_image
            View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext, "xp_layout_dialog_image"), null);
            //获取图片实例
            mQuitModel = quitModel;
            if(null != mQuitModel) {
                RoundedImageView mRoundedImageView = (RoundedImageView)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image"));
                Glide.with(mContext).load(quitModel.getImage()).into(mRoundedImageView);
                // The built-in image action passes the model's app name to
                // SOCommonUtil.copyToClipboard, then passes its intent value to
                // SOCommonUtil.climb. A view holds only one click listener, so if an image
                // listener is also set on the builder, the later binding below replaces this one.
                mRoundedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //该图片可点击，并根据配表跳转，如果不需要，可做修改
                        if(null != quitModel) {
                            SOCommonUtil.copyToClipboard(mContext, quitModel.getAppName());
                            SOCommonUtil.climb(mContext, quitModel.getIntent());
                        }
                    }
                });
            }
            //配置确认按钮文字
            Button confirmView = (Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"));
            // A null or empty text hides the button with GONE, so it takes no space. For example,
            // setConfirm("") leaves only the cancel button.
            if(mConfirm != null && !"".equals(mConfirm)) {
                confirmView.setText(mConfirm);
            }else{
                confirmView.setVisibility(View.GONE);
            }
            //配置取消按钮文字
            Button cancelView = (Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"));
            if(mCancel != null && !"".equals(mCancel)) {
                cancelView.setText(mCancel);
            }else{
                cancelView.setVisibility(View.GONE);
            }
            //配置焦点
            if(mBtnState == BTN_STATE_CONFIRM) {
                confirmView.setTextColor(mContext.getResources().getColor(android.R.color.white));
                confirmView.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }else if(mBtnState == BTN_STATE_CANCEL) {
                cancelView.setTextColor(mContext.getResources().getColor(android.R.color.white));
                cancelView.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }
            //绑定确认按钮监听
            if (mPositiveButtonClickListener != null) {
                Button btnOK = (Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_confirm"));
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler reads mPositiveButtonClickListener when the click happens,
                        // so calling setPositiveButton again on the same builder after create
                        // changes what runs.
                        mPositiveButtonClickListener.onClick(xsDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            //绑定取消按钮监听
            if (mNegativeButtonClickListener != null) {
                Button btnCancle = (Button)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_btn_dialog_cancel"));
                btnCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mNegativeButtonClickListener.onClick(xsDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            //绑定图片按钮监听
            if(mImageClickListener != null) {
                RoundedImageView mRoundedImageView = (RoundedImageView)layout.findViewById(SOCommonUtil.getRes4Id(mContext, "xp_dialog_image"));
                mRoundedImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes 3 as "which", so a listener shared with the buttons can tell an
                        // image click (3) from BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2).
                        mImageClickListener.onClick(xsDialog, BTN_STATE_IMAGE);
                    }
                });
            }
            //配置点击外部取消
            xsDialog.setCancelable(mCancelable);
            xsDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            xsDialog.setContentView(layout);
            // The caller must call show() on the returned dialog to display it.
            return xsDialog;
        }
    }
}
