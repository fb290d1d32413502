/*
 * Wraps the kwd_info shared preferences, which store the activation and first-run flags, per-user
 * bind-phone reminder times, role flags and the channel. It also has a helper that writes data to
 * a log.info file under sysgem. Every method first checks the context with SOCommonUtil.hasContext
 * and falls back to false, true, 0 or doing nothing when the check fails. Writes use commit, so
 * each change is stored synchronously before the method returns.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.startobj.util.common.SOCommonUtil;
import com.startobj.util.file.SOFileUtil;

public class SPUtil {

	/**
	 * Write failures are ignored silently.
	 */
	public static void recordCpInfo(Context context,String data){
		if (!SOCommonUtil.hasContext(context)){
			return;
		}
		try {
			SOFileUtil.writeFileSdcardFile(SOFileUtil.obtainFilePath(context, "sysgem", "log.info"),data,true);
		} catch (Exception e) {
		}
	}

    /**
     * Works as a one-time first-launch check: the first call with a usable context returns false
     * and records activation, and every later call returns true.
     */
    public static Boolean isActivate(Context context) {
    	if (!SOCommonUtil.hasContext(context)){
            return false;
        }
        SharedPreferences spActivate = context.getSharedPreferences("kwd_info", context.MODE_PRIVATE);
        boolean activate = spActivate.getBoolean("xp_activate",false);
        if(activate){
        	return true;
        }
        setActivate(context);
        return false;
    }

    public static void setActivate(Context context){
    	if (!SOCommonUtil.hasContext(context)){
            return;
        }
    	SharedPreferences spActivate = context.getSharedPreferences("kwd_info",context.MODE_PRIVATE);
        SharedPreferences.Editor userEditor = spActivate.edit();
        userEditor.putBoolean("xp_activate", true);
        userEditor.commit();
    }
    
    public static void setIsFirst(Context context){
    	if (!SOCommonUtil.hasContext(context)){
            return;
        }
    	SharedPreferences spActivate = context.getSharedPreferences("kwd_info", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spActivate.edit();
        editor.putBoolean("xp_isfirst", false);
        editor.commit();
    }
    
    /**
     * Returns true until setIsFirst has stored false, and also when the context is unusable.
     */
    public static boolean getIsFirst(Context context){
    	if (!SOCommonUtil.hasContext(context)){
            return true;
        }
    	return context.getSharedPreferences("kwd_info", context.MODE_PRIVATE).getBoolean("xp_isfirst",true);
    }

	/**
	 * Keys are per user: "xp_notremind_bindphone" plus the username. A result of 0 means nothing
	 * is stored or the input was unusable.
	 */
	public static Long getNotRemindBindPhone(Context context,String username){
		if (!SOCommonUtil.hasContext(context) || TextUtils.isEmpty(username)){
			return 0L;
		}
		SharedPreferences spActivate = context.getSharedPreferences("kwd_info", context.MODE_PRIVATE);
		return spActivate.getLong("xp_notremind_bindphone"+username,0);
	}

	/**
	 * With no extra argument the current time in milliseconds is stored; otherwise only the first
	 * value given is used.
	 */
	public static void setNotRemindBindPhone(Context context,String username,Long... remainingTime){
		if (!SOCommonUtil.hasContext(context) || TextUtils.isEmpty(username)){
			return;
		}
		SharedPreferences spActivate = context.getSharedPreferences("kwd_info", context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = spActivate.edit();
		userEditor.putLong("xp_notremind_bindphone"+username, remainingTime.length == 0 ? System.currentTimeMillis() : remainingTime[0]);
		userEditor.commit();
	}

	public static void removeNotRemindBindPhone(Context context,String username){
		if (!SOCommonUtil.hasContext(context) || TextUtils.isEmpty(username)){
			return;
		}
		// Skips the write when nothing is stored for this user.
		if(getNotRemindBindPhone(context,username) == 0){
			return;
		}
		SharedPreferences spActivate = context.getSharedPreferences("kwd_info", context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = spActivate.edit();
		userEditor.remove("xp_notremind_bindphone"+username);
		userEditor.commit();
	}

	/**
	 * The caller supplies the whole key with no prefix added, so it shares one namespace with the
	 * other kwd_info entries.
	 */
	public static Boolean isRoleExist(Context context,String key){
    	if (!SOCommonUtil.hasContext(context)){
            return false;
        }
        SharedPreferences spActivate = context.getSharedPreferences("kwd_info", context.MODE_PRIVATE);
    	return spActivate.getBoolean(key,false);
    }

	public static void setRoleExist(Context context,String key){
		if (!SOCommonUtil.hasContext(context)){
			return;
		}
		SharedPreferences spActivate = context.getSharedPreferences("kwd_info",context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spActivate.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}

	/**
	 * 通过SDK作为渠道接入时的渠道传值
	 * @param context 上下文
	 * @param channel 渠道参数
	 */
	public static void setChannel(Context context, String channel){
		// An empty channel is ignored, leaving any earlier stored channel in place.
		if (!SOCommonUtil.hasContext(context) || TextUtils.isEmpty(channel)){
			return;
		}
		SharedPreferences spActivate = context.getSharedPreferences("kwd_info", context.MODE_PRIVATE);
		SharedPreferences.Editor userEditor = spActivate.edit();
		userEditor.putString("xp_channel", channel);
		userEditor.commit();
	}
    
}
