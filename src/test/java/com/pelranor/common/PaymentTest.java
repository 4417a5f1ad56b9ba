/*
 * Robolectric tests that drive each payment path through LobbyLauncher.Command, as the native game
 * would. Each test checks the one native callback the path leads to, as recorded in
 * ShadowAndroidApi.strLastCall. Alipay and the channel take answers set through SetAnswer, WeiXin
 * answers through onResp, and a provider app counts as installed once Install adds its package.
 * Some payments answer on a worker thread, so Pay polls for the callback instead of reading it at
 * once.
 */
package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.pelranor.lobby.LobbyLauncher;
import com.pelranor.lobby.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.channelsdk.ChannelPay;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	/**
	 * A WeiXin payment command whose seven fields become WeiXinVac's string arguments. prepay1
	 * must appear both in the outgoing request and as the reported order.
	 */
	private static final String WEIXIN_VAC = "AndroidThirdApi.WeiXinVac wxid|nonce|Sign=WXPay|partner|prepay1|sign|1700000000";
	private LobbyLauncher host = new LobbyLauncher();

	@Before
	public void Start() throws Exception {
		host.Start();
		// Cleared after Start, so a callback made while starting is not mistaken for a payment's.
		ShadowAndroidApi.strLastCall = null;
	}

	/**
	 * Polls every 100 ms for at most 100 tries, about ten seconds, then asserts once more, so a
	 * condition that never holds fails the test instead of hanging it.
	 */
	public static void Await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the command and returns the native call that it leads to. */
	private String Pay(String strCommand) throws Exception {
		ShadowAndroidApi.strLastCall = null;
		host.Command(strCommand);
		// Waits because Alipay reports from its own thread; a command that never reaches the
		// native side fails here after the ten seconds.
		Await(() -> ShadowAndroidApi.strLastCall != null);
		return ShadowAndroidApi.strLastCall;
	}

	private void Install(String strPackage, Bundle metaData) {
		PackageInfo info = new PackageInfo();
		info.packageName = strPackage;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = strPackage;
		info.applicationInfo.metaData = metaData;
		// Registers the package with Robolectric's package manager, so lookups by that name find
		// it installed.
		shadowOf(host.app.getPackageManager()).installPackage(info);
	}

	/**
	 * Delivers the WeiXin answer to the last activity the app started in its own package, which
	 * after a WeiXin command must be WXPayEntryActivity.
	 */
	private void WeiXinAnswers(int iErrCode) {
		PayResp resp = new PayResp();
		resp.errCode = iErrCode;
		((WXPayEntryActivity) host.activity).onResp(resp);
	}

	@Test
	public void AlipayReportsItsAnswer() throws Exception {
		String strPay = "AndroidThirdApi.AlixPayReq order1|Gold|100 gold|6.00|http://notify";
		try {
			// The default answer 4000 is neither 9000 nor 6001, so it reports result 0 with the
			// memo as the reason and 4000 as the return code.
			assertEquals("nativeCallBackVacResult 0|order1|not paid|4000", Pay(strPay));
			PayTask.SetAnswer("9000");
			assertEquals("nativeCallBackVacResult 1|order1|paid|9000", Pay(strPay));
			PayTask.SetAnswer("6001");
			assertEquals("nativeCallBackVacResult 2|order1|cancelled|6001", Pay(strPay));
		} finally {
			// Restored because the answer is static and would otherwise carry into later tests.
			PayTask.SetAnswer("4000");
		}
	}

	@Test
	public void AlipayCheckReportsTheAccount() throws Exception {
		// Without the Alipay package the check reports 0; once the package is installed it reports
		// 1.
		assertEquals("nativeCallBackZFBCheck 0", Pay("AndroidThirdApi.CheckAlixAccount"));
		Install("com.eg.android.AlipayGphone", null);
		assertEquals("nativeCallBackZFBCheck 1", Pay("AndroidThirdApi.CheckAlixAccount"));
	}

	@Test
	public void UnionPayReportsThePlugInsAnswer() throws Exception {
		// Before the plug-in is installed, startPay's -1 is reported as a failure straight from
		// onCreate.
		assertEquals("nativeCallBackVacResult 0|tn1|UnionPay plug-in not found|-1", Pay("AndroidThirdApi.MobileYinLianPayReq tn1"));
		Install("com.unionpay.uppay", null);
		String[][] strAnswers = { { "success", "1" }, { "cancel", "2" }, { "fail", "0" } };
		for (String[] strAnswer : strAnswers) {
			// With the plug-in installed, the command starts the plug-in's activity; it is the
			// first outside intent and carries the trade number as tn.
			Intent request = host.Command("AndroidThirdApi.MobileYinLianPayReq tn2").get(0);
			assertEquals("tn2", request.getStringExtra("tn"));
			// Returns the plug-in's answer to MobileYinLianVac. RESULT_OK is -1, which becomes the
			// callback's return code.
			shadowOf(host.activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pay_result", strAnswer[0]));
			assertEquals("nativeCallBackVacResult " + strAnswer[1] + "|tn2|" + strAnswer[0] + "|-1", ShadowAndroidApi.strLastCall);
			// Every answer, failure included, must close the activity.
			assertTrue(host.activity.isFinishing());
		}
	}

	@Test
	public void WeiXinPaySendsTheRequestAndReportsTheAnswer() throws Exception {
		Bundle metaData = new Bundle();
		// The installed WeiXin package gets a pay entry class name in its meta-data before any
		// request is sent.
		metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
		Install("com.tencent.mm", metaData);
		// Pairs of WeiXin errCode and expected result: 0 gives 1, -2 gives 2 and -1 gives 0. Each
		// reports errCode as the return code and a null reason.
		int[][] iAnswers = { { 0, 1 }, { -2, 2 }, { -1, 0 } };
		for (int[] iAnswer : iAnswers) {
			Intent request = host.Command(WEIXIN_VAC).get(0);
			assertEquals("prepay1", request.getStringExtra("_wxapi_payreq_prepayid"));
			WeiXinAnswers(iAnswer[0]);
			assertEquals("nativeCallBackVacResult " + iAnswer[1] + "|prepay1|null|" + iAnswer[0], ShadowAndroidApi.strLastCall);
		}
	}

	@Test
	public void WeiXinPayPendingOnResumeIsCancelledAfterFourSeconds() throws Exception {
		// Round 0 gets no answer, so four seconds after resume the payment is reported cancelled.
		// Round 1 answers first, so nothing is reported when the timer would fire.
		for (int i = 0; i < 2; i++) {
			host.Command(WEIXIN_VAC);
			host.Command("pause");
			host.Command("resume");
			if (i == 1)
				WeiXinAnswers(0);
			ShadowAndroidApi.strLastCall = null;
			// At 3.9 seconds nothing may have fired yet; the next 100 ms reach the four seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
			assertNull(ShadowAndroidApi.strLastCall);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The cancel report carries a null order, a fixed cancel text and return code 0.
			assertEquals(i == 0 ? "nativeCallBackVacResult 2|null|支付已取消|0" : null, ShadowAndroidApi.strLastCall);
		}
	}

	@Test
	public void ChannelPayUsesThePointedPayType() throws Exception {
		// By their values, the command's fields are code, user, order, infull type, price and pay
		// type. The reason text echoes them, which shows pay type 2 here and 0 below reaching the
		// channel unchanged.
		assertEquals("nativeCallBackVacResult 0|order9|code=12 user=user1 price=6.0 infull=1 paytype=2 not paid|2",
				Pay("AndroidThirdApi.sdkPay 12|user1|order9|1|6.0|2"));
		try {
			ChannelPay.SetAnswer(ChannelPay.PAY_SUCCESS);
			assertEquals("nativeCallBackVacResult 1|order9|code=12 user=user1 price=6.0 infull=1 paytype=0 paid|0",
					Pay("AndroidThirdApi.sdkPay 12|user1|order9|1|6.0|0"));
		} finally {
			// Put back so that later tests see a failing channel again.
			ChannelPay.SetAnswer(ChannelPay.PAY_FAIL);
		}
	}

	@Test
	public void OperatorPaymentsOnlyMarkThePendingPayment() throws Exception {
		// The pending payment type is private, so it is read through reflection.
		Field field = AndroidThirdApi.class.getDeclaredField("g_iNowVacType");
		field.setAccessible(true);
		host.Command("AndroidThirdApi.YiDongMMVac code|order");
		assertEquals(AndroidThirdApi.YI_DONG_MM_VAC, field.getInt(null));
		host.Command("AndroidThirdApi.LianTongVac 6|60|code|url|key|order|uid|1");
		assertEquals(AndroidThirdApi.LIANTONG_VAC, field.getInt(null));
		// DianXinEGame must leave the type unchanged, still LIANTONG_VAC from the previous
		// command.
		host.Command("AndroidThirdApi.DianXinEGame 6|order|desc|alias");
		assertEquals(AndroidThirdApi.LIANTONG_VAC, field.getInt(null));
		host.Command("AndroidThirdApi.CallBackVacOver");
		// CallBackVacOver clears the type to 0, and none of these commands may reach the native
		// side.
		assertEquals(0, field.getInt(null));
		assertNull(ShadowAndroidApi.strLastCall);
	}
}
