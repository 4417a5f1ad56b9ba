/*
 * Turns stored order data into a WeChat payment request and reports the payment result to
 * AndroidThirdApi. IniWeiXinVacInfo must run before this activity starts, because onCreate reads
 * only the static fields. On a plain launch, handleIntent finds no callback, so a PayReq is filled
 * from the fields, sent, and the activity finishes. WeChat then relaunches the activity with its
 * answer. handleIntent passes that answer to onResp, which maps the error code to a result
 * constant, calls CallBackVacResult with the stored prepay id, and finishes.
 */
package com.pelranor.lobby.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.pelranor.common.AndroidThirdApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends the kept pay request to WeChat, and reports WeChat's answer to the native side.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
    /**
     * Static so the relaunched callback instance still sees the app id and prepay id that the
     * sending instance used.
     */
    private static String m_strAppID = "";
    private static String m_strNoncestr = "";
    private static String m_strPackage = "";
    private static String m_strPartenerID = "";
    private static String m_strPrePayID = "";
    private static String m_strSign = "";
    private static String m_strTimestamp = "";

    /**
     * Stores the values exactly as given; onCreate copies each one into the matching PayReq field
     * without checking it.
     */
    public static void IniWeiXinVacInfo( final String strAppID,
    					 final String strNoncestr,
    					 final String strPackage,
    					 final String strPartenerID,
    					 final String strPrePayID,
    					 final String strSign,
    					 final String strTimestamp )
    {
        m_strAppID = strAppID;
        m_strNoncestr = strNoncestr;
        m_strPackage = strPackage;
        m_strPartenerID = strPartenerID;
        m_strPrePayID = strPrePayID;
        m_strSign = strSign;
        m_strTimestamp = strTimestamp;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        IWXAPI api = WXAPIFactory.createWXAPI( this, m_strAppID, false );
        api.registerApp( m_strAppID );
        // True here means this launch is WeChat's callback, so no new payment is sent and onResp
        // receives the answer.
        if( !api.handleIntent( getIntent(), this ) )
        {
            PayReq req = new PayReq();
            req.appId = m_strAppID;
            req.nonceStr = m_strNoncestr;
            req.packageValue = m_strPackage;
            req.partnerId = m_strPartenerID;
            req.prepayId = m_strPrePayID;
            req.sign = m_strSign;
            req.timeStamp = m_strTimestamp;
            System.out.println( "WXPayEntryActivity sendReq " + api.sendReq( req ) );
            finish();
        }
    }

    public void onReq( BaseReq req )
    {
    }

    public void onResp( BaseResp resp )
    {
        // Any error code other than success or user cancel, for example a failed send, stays as
        // failure.
        int iResult = AndroidThirdApi.SDK_VAC_FAIL;
        if( resp.errCode == BaseResp.ErrCode.ERR_OK )
        {
            iResult = AndroidThirdApi.SDK_VAC_SUC;
        }
        else if( resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL )
        {
            iResult = AndroidThirdApi.SDK_VAC_CANCLE;
        }
        // The stored prepay id is passed so the callback can tell which order this result belongs
        // to; errStr and the raw errCode go along unchanged.
        AndroidThirdApi.CallBackVacResult( iResult, m_strPrePayID, resp.errStr, resp.errCode );
        finish();
    }
}
