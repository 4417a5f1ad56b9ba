package com.pelranor.lobby.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity
{
    public static void IniShareInfo( final String strTitle,final String strSharedText,final String strDownloadUrl,final String strAppId,final boolean bToFriends,final int iIconType )
    {
    }
}
