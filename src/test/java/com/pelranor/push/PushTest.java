/*
 * Robolectric tests of the push feature. The first checks that a user-present or boot broadcast
 * starts PokerPushService only when the manifest meta-data poker_push_server_info is present. The
 * second has the service log in to a loopback socket server, turns the tab-separated lines the
 * server writes into notifications, and holds them in listdelayPushMsg while the lobby reports
 * itself in front. The third checks how GetUserInfo parses mylogin.cf. PokerPushService.pushClient
 * and m_strSdPath are static, so they are reset around each test.
 */
package com.pelranor.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.pelranor.common.PaymentTest;
import com.pelranor.lobby.LobbyLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the package's own mutable meta-data, so a key added or removed here is what the code
	 * under test reads.
	 */
	private Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
	/**
	 * Built but not created, so a test can set fields through get() before create() runs onCreate.
	 */
	private ServiceController<PokerPushService> controller = Robolectric.buildService(PokerPushService.class);

	/**
	 * The static client outlives a test, so its m_bRun is cleared and the reference dropped before
	 * the next service is created.
	 */
	@Before
	public void StopOtherClient() {
		if (PokerPushService.pushClient != null)
			PokerPushService.pushClient.m_bRun = false;
		PokerPushService.pushClient = null;
	}

	@After
	public void StopService() {
		controller.destroy();
	}

	private List<Notification> Notifications() {
		// Notifications in posting order, so index 0 is the first message received and index 1 the
		// second.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void ReceiverStartsTheServiceUnlessRefused() throws Exception {
		String strServerInfo = metaData.getString("poker_push_server_info");
		// The saved value is put back below; while the key is missing, CheckLobbyInfo gives 0 and
		// no service may start.
		metaData.remove("poker_push_server_info");
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// The broadcast is delivered only when the main looper runs, so it is idled before
		// anything is checked.
		shadowOf(app.getMainLooper()).idle();
		assertEquals(0, PokerPushService.CheckLobbyInfo(app));
		assertNull(shadowOf(app).getNextStartedService());
		metaData.putString("poker_push_server_info", strServerInfo);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(app.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		// The intent is resolved against the manifest, which proves it targets PokerPushService.
		assertEquals(PokerPushService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
	}

	@Test
	public void MessagesBecomeNotificationsOnceTheGameIsNotInFront() throws Exception {
		LobbyLauncher host = new LobbyLauncher();
		host.app = app;
		// Port 0 picks a free port, bound to loopback only, and the meta-data then points the
		// service at it.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		metaData.putString("poker_push_server_info", "127.0.0.1:" + server.getLocalPort());
		// A Random that always gives 0, set before onCreate runs, so the service connects to
		// exactly this port.
		controller.get().rand = new Random() {
			public int nextInt(int iBound) {
				return 0;
			}
		};
		PokerPushService service = controller.create().get();
		Socket client = server.accept();
		// The login line is tab separated; the id is 0 and the name empty, as GetUserInfo leaves
		// them when it fails.
		assertEquals("0\t\t100", new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine());
		OutputStream out = client.getOutputStream();
		// The fields are title, content, url, msg and forbidSound, and the newline ends the
		// message.
		out.write("Gift\tYour gift\thttp://gift\tgift\t0\n".getBytes("UTF-8"));
		// The test thread is writing, so another thread must read the line; the test waits rather
		// than asserting at once.
		PaymentTest.Await(() -> Notifications().size() == 1);
		Notification notification = Notifications().get(0);
		assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your gift", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("gift", intent.getStringExtra("push_Msg"));
		assertEquals("http://gift", intent.getStringExtra("push_IniUrl"));
		// While the game is in front, the second message is kept in listdelayPushMsg and the
		// notification count stays 1.
		host.SetInFront(true);
		out.write("News\tA new table\t\t\t1\n".getBytes("UTF-8"));
		PaymentTest.Await(() -> service.listdelayPushMsg.size() == 1);
		assertEquals(1, Notifications().size());
		// Once the game leaves the front, the held message is posted and the list is emptied.
		host.SetInFront(false);
		PaymentTest.Await(() -> Notifications().size() == 2);
		assertEquals("News", Notifications().get(1).extras.getString(Notification.EXTRA_TITLE));
		assertTrue(service.listdelayPushMsg.isEmpty());
		client.close();
		server.close();
	}

	@Test
	public void GetUserInfoReadsTheLogin() throws Exception {
		// Storage is marked mounted so GetSDResPath gives a folder that can be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PokerPushService.m_strSdPath = "";
		PokerPushService service = controller.get();
		File file = new File(service.GetSDResPath(), "mylogin.cf");
		String strLogin = "[my_login_info]\nhis_userid=42\nhis_username=ann\nhis_usermoney=500\nhis_useryb=3\n";
		// With his_logintime and his_userpwd present, GetUserInfo succeeds; the file rewritten
		// below lacks both, so it fails and clears the id and name.
		Files.write(file.toPath(), (strLogin + "his_logintime=1700000000\nhis_userpwd=pw\n").getBytes("UTF-8"));
		assertTrue(service.GetUserInfo());
		assertEquals(42, service.iUserID);
		assertEquals("ann", service.strUserName);
		assertEquals(500, service.iUserMoney);
		Files.write(file.toPath(), strLogin.getBytes("UTF-8"));
		assertFalse(service.GetUserInfo());
		assertEquals(0, service.iUserID);
		assertEquals("", service.strUserName);
		PokerPushService.m_strSdPath = "";
	}
}
