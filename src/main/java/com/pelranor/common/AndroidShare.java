/*
 * Sends share requests from the game side to Android screens. GameShare parses a numeric share
 * type, passes the share data to the class that will show it, and posts a message. ShareMsgHandle
 * then opens the matching activity or starts a Bluetooth share. IniAndroidShare must run first,
 * because it sets the static mainActivity and handlerMsg that both GameShare and the handler use.
 */
package com.pelranor.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelranor.lobby.wxapi.WXEntryActivity;
import com.pelranor.share.bluetooth.Bluetooth;
import com.pelranor.share.sms.SmsActivity;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AndroidShare {
	public static final int WEI_XIN_SHARE = 161;
	public static final int WEI_XIN_FRIEND_SHARE = 162;
	public static final int BLUE_TOOTH_SHARE = 163;
	public static final int SMS_SHARE = 164;
	private static Cocos2dxActivity mainActivity = null;
	public static Handler handlerMsg = null;
	/**
	 * Holds the type last parsed by GameShare, and stays -1 until the first call.
	 */
	public static int iShareType = -1;
	
	public static void IniAndroidShare(Cocos2dxActivity mainAct){
		mainActivity = mainAct;
		// The Handler is bound to the looper of the thread that calls this method, so share
		// screens open on that thread.
		handlerMsg = new ShareMsgHandle(mainActivity);
	}
	public static void GameShare(String strShareType,String strSharedImageURL,String strTitle,String strSharedText,String strDownloadUrl,String strAppId,String strAppKey,String szAppKeyUrl,String strIconType)
    {	
		System.out.println("GameShare "+strShareType+" "+strAppId+" "+strAppKey+" "+szAppKeyUrl+" "+strTitle+" "+strIconType+" "+strIconType);
		// Integer.valueOf throws NumberFormatException for non-numeric text before any share
		// starts. Types 0 and 1 post nothing, and values outside 0 to 5 do nothing.
		iShareType = Integer.valueOf(strShareType);
		if (iShareType==0 || iShareType==1)
		{
			
		}
		else if (iShareType==2)
		{
			int iIconType = Integer.parseInt(strIconType);
			// Type 2 passes false and type 4 passes true as the fifth argument. Both then post
			// WEI_XIN_SHARE, so the handler opens WXEntryActivity the same way for each.
			WXEntryActivity.IniShareInfo(strTitle,strSharedText, strDownloadUrl, strAppId, false, iIconType);
			Message msg = new Message();
			msg.what = WEI_XIN_SHARE;
			handlerMsg.sendMessage(msg);
		}
		else if (iShareType==3)
		{
			// The SMS screen gets only the shared text. Title, URL and app values are not passed
			// on for type 3.
			SmsActivity.IniShareInfo(strSharedText);
			Message msg = new Message();
			msg.what = SMS_SHARE;
			handlerMsg.sendMessage(msg);
		}
		else if (iShareType==4)
    	{
			int iIconType = Integer.parseInt(strIconType);
			WXEntryActivity.IniShareInfo(strTitle,strSharedText, strDownloadUrl, strAppId, true, iIconType);
			Message msg = new Message();
			msg.what = WEI_XIN_SHARE;
			handlerMsg.sendMessage(msg);
    	}
		else if (iShareType==5)
		{
			Message msg = new Message();
			msg.what = BLUE_TOOTH_SHARE;
			handlerMsg.sendMessage(msg);
		}
    }
	
	static class ShareMsgHandle extends Handler {
		WeakReference<Cocos2dxActivity> mActivity;
		ShareMsgHandle(Cocos2dxActivity activity){
			mActivity = new WeakReference<Cocos2dxActivity>(activity);
		}
		public void handleMessage(Message msg)
	       {
	         switch(msg.what)
	         {
	         case WEI_XIN_SHARE:
	        	 Intent intent = new Intent(mainActivity,WXEntryActivity.class);
	         	 mainActivity.startActivity(intent);
	        	 break;
	         case BLUE_TOOTH_SHARE:
	        	 // Each BLUE_TOOTH_SHARE message builds a new Bluetooth object on mainActivity
	        	 // before StartShare runs.
	        	 Bluetooth blueShare = new Bluetooth(mainActivity);
	        	 blueShare.StartShare();
	        	 break;
	         case SMS_SHARE:
	        	 Intent intentSms = new Intent(mainActivity,SmsActivity.class);
		         mainActivity.startActivity(intentSms);
	        	 break;
	         default:
	        	 break;
	         }
	       }
	 }
}
