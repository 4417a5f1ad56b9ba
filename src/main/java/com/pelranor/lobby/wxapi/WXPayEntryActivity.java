package com.pelranor.lobby.wxapi;

import android.app.Activity;

public class WXPayEntryActivity extends Activity
{
    public static void IniWeiXinVacInfo( final String strAppID,
    					 final String strNoncestr,
    					 final String strPackage,
    					 final String strPartenerID,
    					 final String strPrePayID,
    					 final String strSign,
    					 final String strTimestamp )
    {
    }
}
