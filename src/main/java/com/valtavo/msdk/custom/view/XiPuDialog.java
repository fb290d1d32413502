/*
 * A Dialog subclass whose nested Builder collects a title, message, button labels, listeners, a
 * highlighted button and cancelability, then create() inflates a layout resource looked up by name
 * and fills it. Null or empty button labels hide that button, while a null or empty title or
 * message leaves the layout's own text. The button picked by setButtonState gets white text on a
 * red background, and the default is the cancel button. Listeners receive the built dialog with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, and the click handlers do not dismiss it, so listeners must
 * do that themselves.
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
import android.widget.TextView;

import com.startobj.util.common.SOCommonUtil;

/**
 * msdk的自定义dialog控制类
 */
public class XiPuDialog extends Dialog {
	protected XiPuDialog(Context context, boolean cancelable,
                         OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public XiPuDialog(Context context, int theme) {
		super(context, theme);
	}
	public XiPuDialog(Context context) {
		super(context);
	}
	// 按钮高亮状态
	/** 确认按钮高亮 */
	public final static int BTN_STATE_CONFIRM = 1;
	/** 取消按钮高亮 */
	public final static int BTN_STATE_CANCEL = 2;
	
	/**
	 * 自定义dialog构建工具
	 */
	@SuppressLint("InflateParams")
	public static class Builder {
        /**
         * Defaults to highlighting cancel; any value other than the two constants leaves both
         * buttons as the layout styles them.
         */
        private int mBtnState = BTN_STATE_CANCEL;
        private String mTitle;
		private String mMessage;
		private String mConfirm;
		private String mCancel;
		private boolean mCancelable = true;
        private Context mContext;

		DialogInterface.OnClickListener mPositiveButtonClickListener;
		DialogInterface.OnClickListener mNegativeButtonClickListener;

		public Builder(Context context) {
            mContext = context;
            // The default title comes from a string resource looked up by name; setTitle with null
            // or "" leaves the layout's own title text.
            mTitle = SOCommonUtil.S(context, "xp_dialog_tip");
		}

        public Builder setTitle(String title){
            this.mTitle = title;
            return this;
        }
        
        public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		public Builder setConfirm(String confirm) {
			this.mConfirm = confirm;
			return this;
		}

		public Builder setCancel(String cancel) {
			this.mCancel = cancel;
			return this;
		}

		public Builder setPositiveButton(
				DialogInterface.OnClickListener listener) {
			this.mPositiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(
				DialogInterface.OnClickListener listener) {
			this.mNegativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setButtonState(int buttonState) {
			this.mBtnState = buttonState;
			return this;
		}
		
		public Builder setCanceable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}

        public XiPuDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The theme is a style resource looked up by name at build time.
			final XiPuDialog xpDialog = new XiPuDialog(mContext, SOCommonUtil.getRes4Sty(mContext,"XpDialog"));
			View layout = inflater.inflate(SOCommonUtil.getRes4Lay(mContext,"xp_layout_dialog"), null);
			
			// title处理
			if (mTitle != null && !"".equals(mTitle)) {
                TextView title = (TextView) layout.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_dialog_title"));
                title.setText(mTitle);
            }
			// message处理
			if (mMessage != null && !"".equals(mMessage)) {
				((TextView) layout.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_tv_dialog_content"))).setText(this.mMessage);
			}
			// dialog按钮处理
			Button btnConfirm = ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_btn_dialog_confirm")));
            // An empty label hides the confirm button entirely, but it can still be highlighted
            // and given a listener.
            if (mConfirm != null && !"".equals(mConfirm)){
                btnConfirm.setText(mConfirm);
            }else{
                btnConfirm.setVisibility(View.GONE);
            }
            Button btnCancel = ((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_btn_dialog_cancel")));
            if (mCancel != null && !"".equals(mCancel)){
                btnCancel.setText(mCancel);
            }else{
                btnCancel.setVisibility(View.GONE);
            }
            if(mBtnState == BTN_STATE_CONFIRM){
                btnConfirm.setTextColor(mContext.getResources().getColor(android.R.color.white));

                btnConfirm.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }else if(mBtnState == BTN_STATE_CANCEL){
                btnCancel.setTextColor(mContext.getResources().getColor(android.R.color.white));
                btnCancel.setBackgroundResource(SOCommonUtil.getRes4Dra(mContext, "xp_bg_tv_red"));
            }
            // dialog按钮的点击事件
			if (mPositiveButtonClickListener != null) {
				((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_btn_dialog_confirm")))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without a listener the button gets no click handler, so pressing it
							// neither calls back nor closes the dialog.
							mPositiveButtonClickListener.onClick(xpDialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
			}
			
			if (mNegativeButtonClickListener != null) {
				((Button) layout.findViewById(SOCommonUtil.getRes4Id(mContext,"xp_btn_dialog_cancel")))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same pattern for cancel: the built dialog is passed in so the
							// listener can dismiss it.
							mNegativeButtonClickListener.onClick(xpDialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
			}
			// When false, the back key and outside touches do not close the dialog, leaving the
			// buttons' listeners as the only way out.
			xpDialog.setCancelable(mCancelable);
            xpDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            xpDialog.setContentView(layout);
			return xpDialog;
		}
	}
}
