/*
 * Holds share details in static fields that IniShareInfo fills before this activity is started,
 * because onCreate reads them and takes no intent extras. onCreate creates and registers the
 * WeChat API with the stored app id, then asks it to handle the launching intent. If that intent
 * is not a WeChat callback, it builds a webpage message, sends it and finishes at once. When
 * WeChat later answers, handleIntent routes the callback to onResp, which logs the error code and
 * finishes.
 */
package com.pelranor.lobby.wxapi;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.pelranor.lobby.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends the kept share to WeChat: the timeline when bToFriends, else a chat.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
    /**
     * Static so the instance that WeChat relaunches for its callback registers with the same app
     * id as the instance that sent the share.
     */
    private static String m_strTitle = "";
    private static String m_strSharedText = "";
    private static String m_strDownloadUrl = "";
    private static String m_strAppId = "";
    private static boolean m_bToFriends = false;

    /**
     * No icon choice ships, so iIconType picks nothing: the thumbnail is always the drawable icon.
     */
    public static void IniShareInfo( final String strTitle,final String strSharedText,final String strDownloadUrl,final String strAppId,final boolean bToFriends,final int iIconType )
    {
        m_strTitle = strTitle;
        m_strSharedText = strSharedText;
        m_strDownloadUrl = strDownloadUrl;
        m_strAppId = strAppId;
        m_bToFriends = bToFriends;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        IWXAPI api = WXAPIFactory.createWXAPI( this, m_strAppId, false );
        api.registerApp( m_strAppId );
        // A false result means the intent carries no WeChat callback, so this launch is the one
        // that must send the share; on a callback the handler methods below run instead.
        if( !api.handleIntent( getIntent(), this ) )
        {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = m_strDownloadUrl;
            WXMediaMessage msg = new WXMediaMessage( webpage );
            msg.title = m_strTitle;
            msg.description = m_strSharedText;
            // The thumbnail is decoded from the bundled icon drawable on every send.
            msg.setThumbImage( BitmapFactory.decodeResource( getResources(), R.drawable.icon ) );
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond suffix makes each transaction tag differ between sends.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = m_bToFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            System.out.println( "WXEntryActivity sendReq " + api.sendReq( req ) );
            // Finishing right after sendReq leaves no screen behind; the result arrives through a
            // new launch of this activity.
            finish();
        }
    }

    public void onReq( BaseReq req )
    {
    }

    public void onResp( BaseResp resp )
    {
        System.out.println( "WXEntryActivity onResp errCode=" + resp.errCode );
        // Only the error code is logged; the share result is not passed on anywhere.
        finish();
    }
}
