/*
 * Robolectric tests of AndroidShare.GameShare run through the lobby. Each share type is sent with
 * the same text and link, and the test checks the intent that leaves the app: a WeiXin chat or
 * timeline message, the SMS composer, or a Bluetooth send of the package file.
 */
package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelranor.lobby.LobbyLauncher;
import com.pelranor.lobby.wxapi.WXEntryActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private LobbyLauncher host = new LobbyLauncher();

	@Before
	public void Start() throws Exception {
		host.Start();
	}

	private Intent Share(String strType, String strTitle) throws Exception {
		// The nine fields become GameShare's string arguments, with the share type first and the
		// title third. The last field, 0 here, must parse as a number.
		return host.Command("AndroidShare.GameShare " + strType + "|img|" + strTitle + "|Come and play|http://dl|wxid|key|keyurl|0").get(0);
	}

	private static void AssertWeiXin(Intent intent, String strTitle, int iScene) {
		Bundle bl = intent.getExtras();
		assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
		assertEquals(strTitle, bl.getString("_wxobject_title"));
		assertEquals("Come and play", bl.getString("_wxobject_description"));
		assertEquals("http://dl", bl.getString("_wxwebpageobject_webpageUrl"));
		// The tests expect scene 0 for a chat and 1 for the timeline.
		assertEquals(iScene, bl.getInt("_wxapi_sendmessagetowx_req_scene"));
	}

	@Test
	public void WeiXinShareGoesToChatOrTimeline() throws Exception {
		// Type 2 sends to a chat and type 4 to the timeline.
		AssertWeiXin(Share("2", "Chat"), "Chat", 0);
		AssertWeiXin(Share("4", "Timeline"), "Timeline", 1);
	}

	@Test
	public void BadIconTypeKeepsThePreviousShare() throws Exception {
		Share("2", "Kept");
		// A non-numeric last field throws before anything is started, so the share kept from the
		// call above stays in place.
		assertThrows(NumberFormatException.class, () -> AndroidShare.GameShare("2", "", "Lost", "", "", "wxid", "", "", "x"));
		// Nothing leaves the app after the failed call.
		assertTrue(host.Step().isEmpty());
		// Starting WXEntryActivity directly must send the kept share, titled Kept, to a chat.
		Robolectric.buildActivity(WXEntryActivity.class).setup();
		AssertWeiXin(host.Step().get(0), "Kept", 0);
	}

	@Test
	public void SmsShareOpensTheComposer() throws Exception {
		// Type 3 goes through SmsActivity, which the launcher creates inside the app, so the
		// intent returned is the composer intent it starts.
		Intent intent = Share("3", "Sms");
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("smsto:", intent.getDataString());
		assertEquals("Come and play", intent.getStringExtra("sms_body"));
	}

	@Test
	public void BluetoothShareSendsThePackageFile() throws Exception {
		// Type 5 ignores the title; the stream must be the installed package file.
		Intent intent = Share("5", "");
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("com.android.bluetooth", intent.getPackage());
		assertEquals(Uri.fromFile(new File(host.app.getApplicationInfo().sourceDir)), intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
