/*
 * Connects game-side charge requests to Android screens and SDK calls. Some request methods first
 * hand their parameters to the class that will use them. Each one then posts a message whose what
 * code selects a branch in VacMsgHandle. That branch records the pending type in g_iNowVacType and
 * starts an activity or SDK call. Lifecycle callbacks go to m_pSdkLogic, and CallBackVacResult
 * clears the pending type before passing the outcome to AndroidApi's native callback.
 * IniAndroidVac must run first because it sets mainActivity and creates handlerMsg.
 */
package com.pelranor.common;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelranor.lobby.wxapi.WXPayEntryActivity;
import com.pelranor.push.PokerConf;
import com.pelranor.sdk.ThirdSdkLogic;
import com.pelranor.vac.shoujiyinlian.MobileYinLianVac;
import com.pelranor.vac.zhifubao.ZhiFuBaoVac;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AndroidThirdApi {
	/**
	 * Posted only by onResume, with a delay, to end a WEIXIN_VAC request that has not reported
	 * back.
	 */
	public static final int CALL_VAC_FAIL = 177;
	public static final int YI_DONG_MM_VAC = 161;
	public static final int LIANTONG_VAC = 162;
	public static final int DIANXIN_VAC = 163;
	public static final int ZHIFUBAO_VAC = 164;
	public static final int YINLIAN_VAC = 165;
	public static final int ZHIFUBAO_CHECK = 166;
	public static final int DIANXIN_E_GAME_VAC = 167;
	public static final int MOBILE_YIN_LIAN_VAC = 168;
	public static final int WEIXIN_VAC = 169;
	public static final int THIRD_SDK_PAY_MSG = 176;
	private static Cocos2dxActivity mainActivity = null;
	/**
	 * These result codes are passed to CallBackVacResult. The CALL_VAC_FAIL branch sends
	 * SDK_VAC_CANCLE.
	 */
	public static int SDK_VAC_FAIL = 0;
	public static int SDK_VAC_SUC = 1;
	public static int SDK_VAC_CANCLE = 2;
	public static boolean bUserYiDongData = false;
	/**
	 * Holds the type code of the request in progress, or 0 when none is pending. It is cleared by
	 * CallBackVacResult and CallBackVacOver.
	 */
	private static int g_iNowVacType = 0;
	private static ZhiFuBaoVac zfbVac = null;
	private static MobileYinLianVac mobileYinLianVac = null;
	/**
	 * This object is created when the class loads. IniAndroidVac later calls its Ini with the
	 * activity.
	 */
	public static SdkLogicBase m_pSdkLogic = new ThirdSdkLogic();
	public static Handler handlerMsg = null;

	public static void IniAndroidVac(Cocos2dxActivity mainAct) {
		mainActivity = mainAct;
		handlerMsg = new VacMsgHandle(mainActivity);
		m_pSdkLogic.Ini(mainActivity);
		ZhiFuBaoVac.Init(mainActivity);
		String strNetWorkOperator = AndroidApi.GetNetWorkOperator();
		String strChargeSetting = PokerConf.AssetsGetValueStr(mainActivity,
				"charge_show", "agent.txt", "agent_info");
		// charge_show is read as a comma-separated list of codes.
		String[] strChargeType = strChargeSetting.split(",");
		boolean bContainYDCharge = false;
		boolean bContainDXEGameCharge = false;
		// "100" sets both flags and stops the scan. "101" and "103" each set one flag, so
		// "101,103" also sets both, but only after reading every entry.
		for (int i = 0; i < strChargeType.length; i++) {
			if (strChargeType[i].equalsIgnoreCase("100")) {
				bContainYDCharge = true;
				bContainDXEGameCharge = true;
				break;
			} else if (strChargeType[i].equalsIgnoreCase("101"))
				bContainYDCharge = true;
			else if (strChargeType[i].equalsIgnoreCase("103"))
				bContainDXEGameCharge = true;
		}
		System.out.println("onCreate:strNetWorkOperator=" + strNetWorkOperator
				+ ",strChargeSetting=" + strChargeSetting
				+ ",bContainYDCharge=" + bContainYDCharge
				+ ",bContainDXEGameCharge=" + bContainDXEGameCharge);
		// bUserYiDongData becomes true only when bContainYDCharge is set, the operator string is
		// "1" and the poker_use_yidong_data meta value is 1. Otherwise it keeps its false default.
		if ((bContainYDCharge) && (strNetWorkOperator.equalsIgnoreCase("1"))) {
			int iUseYidongData = GlobalMethod.getMetaIntValue(mainActivity,
					"poker_use_yidong_data");
			System.out.println("MainActivity onCreate:iUseYidongData="
					+ iUseYidongData + ",imei=" + AndroidApi.GetIMEI());
			if ( iUseYidongData== 1)
				bUserYiDongData = true;
		} else if ((bContainDXEGameCharge)
				&& (strNetWorkOperator.equalsIgnoreCase("3")));
	}

	public static void YiDongMMVac(String strConsumeCode, String strOrderId) {
		Message msg = new Message();
		// The handler branch for this message only records YI_DONG_MM_VAC in g_iNowVacType.
		msg.what = YI_DONG_MM_VAC;
		handlerMsg.sendMessage(msg);
	}

	public static void LianTongVac(String strMoney, String strCoin,
			String strVacCode, String strCallBackUrl, String strKey,
			String strOrderId, String strUid, String strMoneyType) {
		System.out.println("LianTongVac:,strMoney:" + strMoney + ",strCoin:"
				+ strCoin + ",strVacCode:" + strVacCode
				+ ",orderId:" + strOrderId + ",strUid:" + strUid
				+ ",strMoneyType=" + strMoneyType);
		Message msg = new Message();
		msg.what = LIANTONG_VAC;
		handlerMsg.sendMessage(msg);
	}

	public static void DianXinEGame(String strPrice, String strOrderId,
			String strDescription, String strVacAlias) {
		System.out.println("DianXinEGame:strPrice=" + strPrice + ",orderId="
				+ strOrderId + ",strDescription=" + strDescription
				+ ",strVacAlias=" + strVacAlias);
		Message msg = new Message();
		msg.what = DIANXIN_E_GAME_VAC;
		handlerMsg.sendMessage(msg);
	}

	public static void AlixPayReq(String strOrderId, String strProductName,
			String strProductDescription, String strAmout, String strNotifyRUL) {
		// InitInfo runs on the calling thread before the message is posted. The order data is
		// therefore handed over before the handler creates a ZhiFuBaoVac and calls StartVac.
		ZhiFuBaoVac.InitInfo(mainActivity, strOrderId, strProductName,
				strProductDescription, strAmout, strNotifyRUL);
		System.out.println("AlixPayReq:strOrderId=" + strOrderId
				+ ",strProductName=" + strProductName
				+ ",strProductDescription=" + strProductDescription
				+ ",strAmout=" + strAmout + ",strNotifyRUL=" + strNotifyRUL);
		Message msg = new Message();
		msg.what = ZHIFUBAO_VAC;
		handlerMsg.sendMessage(msg);
	}

	/**
	 * Returns the string "null" at once. The actual check runs later, when the handler creates a
	 * new ZhiFuBaoVac and calls check.
	 */
	public static String CheckAlixAccount() {
		Message msg = new Message();
		msg.what = ZHIFUBAO_CHECK;
		handlerMsg.sendMessage(msg);
		System.out.println("-----CheckAlixAccount-----");
		return "null";
	}

	public static void MobileYinLianPayReq(String strYinLianTn) {
		System.out.println("MobileYinLianPayReq strYinLianTn=" + strYinLianTn);
		MobileYinLianVac.IniVacInfo(strYinLianTn);
		Message msg = new Message();
		msg.what = MOBILE_YIN_LIAN_VAC;
		handlerMsg.sendMessage(msg);
	}

	public static void WeiXinVac(String strAppID, String strNoncestr,
			String strPackage, String strPartenerID, String strPrePayID,
			String strSign, String strTimestamp) {
		System.out.println("WeiXinVac strAppID=" + strAppID + ",strNoncestr="
				+ strNoncestr + ",strPackage=" + strPackage
				+ ",strPartenerID=" + strPartenerID + ",strPrePayID="
				+ strPrePayID + ",strSign=" + strSign + ",strTimestamp="
				+ strTimestamp);
		// The request values are stored in WXPayEntryActivity before the handler starts that
		// activity.
		WXPayEntryActivity.IniWeiXinVacInfo(strAppID, strNoncestr, strPackage,
				strPartenerID, strPrePayID, strSign, strTimestamp);
		Message msg = new Message();
		msg.what = WEIXIN_VAC;
		handlerMsg.sendMessage(msg);
	}

	public static void sdkPay(String strPayCode, String strUserName,
			String strExtra, String strPayType, String strPayPrice,
			String strPointedPayType) {
		Message msg = new Message();
		msg.what = THIRD_SDK_PAY_MSG;
		// The values travel as strings and are parsed only in the handler. A non-numeric code or
		// price therefore throws there, not here.
		msg.obj = new ThirdParamInfo(strPayCode, strUserName, strExtra,
				strPayType, strPayPrice, strPointedPayType);
		handlerMsg.sendMessage(msg);
	}

	/**
	 * Clears the pending type and drops the held vac objects without sending any result to native
	 * code.
	 */
	public static void CallBackVacOver() {
		g_iNowVacType = 0;
		zfbVac = null;
		mobileYinLianVac = null;
	}

	public static void onNewIntent(Intent intent) {
		m_pSdkLogic.onNewIntent(intent);
	}

	public static void onStart() {
		m_pSdkLogic.onStart();
	}

	public static void onStop() {
		m_pSdkLogic.onStop();
	}

	public static void onResume() {
		if (bUserYiDongData)
			System.out.println("MobileAgent.onResume");
		m_pSdkLogic.onResume();
		System.out.println("AndroidThirdApi.onResume g_iNowVacType="
				+ g_iNowVacType);
		// If a WEIXIN_VAC request is still pending on resume, CALL_VAC_FAIL is queued to run 4000
		// ms later. If CallBackVacResult clears g_iNowVacType before then, the handler finds 0 and
		// reports nothing.
		if (g_iNowVacType == WEIXIN_VAC) {
			Message msg = new Message();
			msg.what = CALL_VAC_FAIL;
			handlerMsg.sendMessageDelayed(msg, 4000L);
		}
	}

	public static void onPause() {
		if (bUserYiDongData)
			System.out.println("MobileAgent.onPause");
		m_pSdkLogic.onPause();
	}

	public static void onDestroy() {
		m_pSdkLogic.onDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		m_pSdkLogic.onActivityResult(requestCode, resultCode, data);
	}

	public static void CallBackZFBCheck(int iResult) {
		AndroidApi.nativeCallBackZFBCheck(iResult);
	}

	public static void CallBackVacResult(int iResult, String strSDKOrder,
			String strFailReason, int iReturnCode) {
		System.out.println("AndroidThirdApi.CallBackVacResult g_iNowVacType="
				+ g_iNowVacType);
		// The pending type is cleared before the native call. A delayed CALL_VAC_FAIL arriving
		// afterwards therefore sends no second result.
		g_iNowVacType = 0;
		AndroidApi.nativeCallBackVacResult(iResult, strSDKOrder, strFailReason,
				iReturnCode);
	}

	static class VacMsgHandle extends Handler {
		WeakReference<Cocos2dxActivity> mActivity;

		VacMsgHandle(Cocos2dxActivity activity) {
			mActivity = new WeakReference<Cocos2dxActivity>(activity);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CALL_VAC_FAIL:
				System.out
						.println("AndroidThirdApi CALL_VAC_FAIL g_iNowVacType="
								+ g_iNowVacType);
				// Reports SDK_VAC_CANCLE with order "null" and return code 0 through
				// CallBackVacResult, which also resets the pending type.
				if (g_iNowVacType != 0)
					AndroidThirdApi.CallBackVacResult(
							AndroidThirdApi.SDK_VAC_CANCLE, "null", "支付已取消",
							0);
				break;
			// These codes and any unknown code end at default and change nothing. Every case
			// before the last one ends with break, so case order has no effect.
			case AndroidThirdApi.DIANXIN_E_GAME_VAC:
			case AndroidThirdApi.DIANXIN_VAC:
			case AndroidThirdApi.YINLIAN_VAC:
			default:
				break;
			case AndroidThirdApi.LIANTONG_VAC:
				AndroidThirdApi.g_iNowVacType = AndroidThirdApi.LIANTONG_VAC;
				break;
			case AndroidThirdApi.ZHIFUBAO_VAC:
				AndroidThirdApi.g_iNowVacType = AndroidThirdApi.ZHIFUBAO_VAC;
				// Each ZHIFUBAO_VAC or ZHIFUBAO_CHECK message replaces zfbVac with a fresh
				// ZhiFuBaoVac.
				AndroidThirdApi.zfbVac = new ZhiFuBaoVac();
				AndroidThirdApi.zfbVac.StartVac();
				break;
			case AndroidThirdApi.ZHIFUBAO_CHECK:
				AndroidThirdApi.zfbVac = new ZhiFuBaoVac();
				AndroidThirdApi.zfbVac.check();
				break;
			case AndroidThirdApi.YI_DONG_MM_VAC:
				AndroidThirdApi.g_iNowVacType = AndroidThirdApi.YI_DONG_MM_VAC;
				break;
			case AndroidThirdApi.MOBILE_YIN_LIAN_VAC:
				AndroidThirdApi.g_iNowVacType = AndroidThirdApi.MOBILE_YIN_LIAN_VAC;
				Intent intent = new Intent(AndroidThirdApi.mainActivity,
						MobileYinLianVac.class);
				AndroidThirdApi.mainActivity.startActivity(intent);
				break;
			case AndroidThirdApi.THIRD_SDK_PAY_MSG:
				ThirdParamInfo info = (ThirdParamInfo) msg.obj;
				// parseInt and parseFloat throw NumberFormatException on bad text, and the
				// exception leaves handleMessage.
				int iPayCode = Integer.parseInt(info.P1);
				String strOrderID = info.P3;
				String strUserName = info.P2;
				float fPayPrice = Float.parseFloat(info.P5);
				int iInfullType = Integer.parseInt(info.P4);
				int iPayType = Integer.parseInt(info.P6);
				// A pointed type above 0 selects the six-argument sdkPay. With 0 or a negative
				// value the five-argument form runs; for example, P6 "0" omits the type.
				if (iPayType > 0) {
					AndroidThirdApi.m_pSdkLogic.sdkPay(iPayCode, strOrderID,
							strUserName, fPayPrice, iInfullType, iPayType);
				} else
					AndroidThirdApi.m_pSdkLogic.sdkPay(iPayCode, strOrderID,
							strUserName, fPayPrice, iInfullType);
				break;
			case AndroidThirdApi.WEIXIN_VAC:
				// onResume checks this WEIXIN_VAC mark to schedule the delayed cancel.
				AndroidThirdApi.g_iNowVacType = AndroidThirdApi.WEIXIN_VAC;
				Intent weiXinIntent = new Intent(AndroidThirdApi.mainActivity,
						WXPayEntryActivity.class);
				AndroidThirdApi.mainActivity.startActivity(weiXinIntent);
			}
		}
	}
}
