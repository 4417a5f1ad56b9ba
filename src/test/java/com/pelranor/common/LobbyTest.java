/*
 * Robolectric tests of lobby start-up and two helpers. They check that starting the lobby wires
 * the share and payment bridges to one activity and forwards its lifecycle to the SDK logic in
 * order. They also check that the YiDong data flag follows the SIM operator and the manifest
 * meta-data, and that PokerConf finds sections and keys in files and assets. Each test starts
 * through LobbyLauncher.Start, the same path the host runner uses.
 */
package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pelranor.lobby.LobbyLauncher;
import com.pelranor.push.PokerConf;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	private LobbyLauncher host = new LobbyLauncher();

	@Test
	public void StartSetsUpBridgesAndForwardsLifecycle() throws Exception {
		final StringBuilder strCalls = new StringBuilder();
		// The static logic is swapped for a recorder and restored in finally, so later tests in
		// the same process get the real one.
		SdkLogicBase sdkLogic = AndroidThirdApi.m_pSdkLogic;
		AndroidThirdApi.m_pSdkLogic = new SdkLogicBase() {
			public void Ini(Cocos2dxActivity mainAct) { strCalls.append("Ini "); }
			public void onStart() { strCalls.append("onStart "); }
			public void onResume() { strCalls.append("onResume "); }
			public void onPause() { strCalls.append("onPause "); }
			public void onStop() { strCalls.append("onStop "); }
			public void onDestroy() { strCalls.append("onDestroy "); }
			public void onNewIntent(Intent intent) { strCalls.append("onNewIntent "); }
			public void sdkPay(int iPayCode, String strOrderID, String strUserName, float fPayPrice, int iInfullType, int iPayType) {
			}
		};
		try {
			host.Start();
			assertTrue(host.app instanceof MyApplication);
			Cocos2dxActivity lobby = host.lobbyController.get();
			// Both message handlers must refer to the very activity the controller built, not to a
			// copy or an earlier lobby.
			assertSame(lobby, ((AndroidShare.ShareMsgHandle) AndroidShare.handlerMsg).mActivity.get());
			assertSame(lobby, ((AndroidThirdApi.VacMsgHandle) AndroidThirdApi.handlerMsg).mActivity.get());
			// Drives the rest of the lifecycle after Start's setup has already created, started
			// and resumed the lobby.
			host.lobbyController.newIntent(new Intent()).pause().stop().destroy();
			// Ini must come before onStart, and onStart and onResume come from setup. The last
			// four come from the chained calls above in their order; onActivityResult is never
			// called here, so it does not appear.
			assertEquals("Ini onStart onResume onNewIntent onPause onStop onDestroy ", strCalls.toString());
		} finally {
			AndroidThirdApi.m_pSdkLogic = sdkLogic;
		}
	}

	@Test
	public void IniAndroidVacUsesYiDongDataOnChinaMobileOnly() throws Exception {
		host.Start();
		Cocos2dxActivity lobby = host.lobbyController.get();
		TelephonyManager tm = (TelephonyManager) lobby.getSystemService(Context.TELEPHONY_SERVICE);
		// Reset first, because the field is static and another test may have left it set.
		AndroidThirdApi.bUserYiDongData = false;
		// Each pair is a SIM operator and the code GetNetWorkOperator must give; the empty
		// operator shows that anything unknown gives "0". China Mobile comes last, so every
		// earlier round must leave the flag false.
		String[][] strOperators = { { "46001", "2" }, { "46003", "3" }, { "", "0" }, { "46000", "1" } };
		for (String[] strOperator : strOperators) {
			shadowOf(tm).setSimOperator(strOperator[0]);
			AndroidThirdApi.IniAndroidVac(lobby);
			assertEquals(strOperator[1], AndroidApi.GetNetWorkOperator());
			// The flag must be true exactly when the operator code is "1".
			assertEquals(strOperator[1].equals("1"), AndroidThirdApi.bUserYiDongData);
		}
		AndroidThirdApi.bUserYiDongData = false;
		// With meta-data poker_use_yidong_data set to 2, the flag must stay false even on a China
		// Mobile operator such as 46007.
		shadowOf(lobby.getPackageManager()).getInternalMutablePackageInfo(lobby.getPackageName()).applicationInfo.metaData.putInt("poker_use_yidong_data", 2);
		shadowOf(tm).setSimOperator("46007");
		AndroidThirdApi.IniAndroidVac(lobby);
		assertFalse(AndroidThirdApi.bUserYiDongData);
	}

	@Test
	public void PokerConfReadsSectionsFilesAndAssets() throws Exception {
		File file = File.createTempFile("conf", ".cf");
		// In section b, spaces surround the key and its value, and name's value has an inner
		// space, to show which spaces are trimmed.
		Files.write(file.toPath(), "[a]\nkey=1\n[b]\n key = 2 \nname=x y\n".getBytes("UTF-8"));
		String strPath = file.getPath();
		assertEquals(1, PokerConf.GetValueInt("key", strPath, "a"));
		assertEquals(2, PokerConf.GetValueInt("key", strPath, "b"));
		assertEquals("x y", PokerConf.GetValueStr("name", strPath, "b"));
		// name exists only under b, so under a it gives "". Section c does not exist at all.
		assertEquals("", PokerConf.GetValueStr("name", strPath, "a"));
		assertEquals("", PokerConf.GetValueStr("key", strPath, "c"));
		// "x y" is not an integer, so the int form gives 0 rather than throwing.
		assertEquals(0, PokerConf.GetValueInt("name", strPath, "b"));
		// A path that does not exist gives "" and 0 instead of an exception.
		assertEquals("", PokerConf.GetValueStr("key", strPath + ".missing", "a"));
		assertEquals(0, PokerConf.GetValueInt("key", strPath + ".missing", "a"));
		host.Start();
		// Reads the packaged agent.txt asset through the application, so Start must have set
		// host.app first.
		assertEquals("101,103", PokerConf.AssetsGetValueStr(host.app, "charge_show", "agent.txt", "agent_info"));
		assertEquals(0, PokerConf.AssetsGetValueInt(host.app, "if_forbid_push", "agent.txt", "agent_info"));
	}
}
