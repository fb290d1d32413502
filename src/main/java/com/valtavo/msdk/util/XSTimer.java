/*
 * Runs a 60-second resend countdown on a TextView. While it runs, the view is disabled and shows
 * the seconds left, updated every second. When the countdown ends or is stopped, the original text
 * comes back and the view is enabled again.
 */
package com.valtavo.msdk.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 计时器
 */
public class XSTimer {

    private TextView mTv;
    private long millis = 1000*60;
    private CountDownTimer timer;
    private String defStr;

    /**
     * The text the view holds at construction is what gets restored after each countdown.
     */
    public XSTimer(TextView textview){
        mTv = textview;
        defStr = mTv.getText().toString();
    }

    public void start(){
        // A second start while counting is ignored.
        if(timer == null){
            timer = new CountDownTimer(millis,1000){
                @Override
                public void onTick(long millisUntilFinished) {
                    millis = millisUntilFinished;
                    String surplusTime = millisUntilFinished/1000+"秒后重发";
                    mTv.setText(surplusTime);
                }
                @Override
                public void onFinish() {
                    timeClear();
                }
            };
            timer.start();
            mTv.setEnabled(false);
        }
    }

    public void stop(){
        if(timer == null){
            return;
        }
        timer.cancel();
        timeClear();
    }

    private void timeClear(){
        if(mTv != null){
            mTv.setEnabled(true);
            mTv.setText(defStr);
        }
        // Resetting millis and clearing timer lets the next start run a full 60 seconds again.
        millis = 1000*60;
        timer = null;
    }


}
