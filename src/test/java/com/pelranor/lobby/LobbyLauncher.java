/*
 * Test harness that hosts the lobby in Robolectric and replays text commands against it. Command
 * turns each line into a lifecycle step, a clock advance or a reflected static call, and then Step
 * runs what the app posted and collects what it started. Activities and services the app starts in
 * its own package are created for real, so their code runs. Intents to other apps are printed and
 * returned, and the public fields are set along the way for the tests to read.
 */
package com.pelranor.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part: installs and starts the lobby under Robolectric, then plays the commands file
 * named by -Dlobby.commands as the native game would. The tests start the lobby the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyLauncher
{
	public Application app;
	public ActivityController<lobby> lobbyController;
	public Activity activity = null;// the last activity that the app started in its own package
	/**
	 * How many notifications have already been printed, so that each Step prints only the new
	 * ones.
	 */
	private int iNotificationCount = 0;

	@Test
	public void Run() throws Exception
	{
		Start();
		// Runs the lines in file order; the property must name a readable file, or no command
		// runs.
		for( String strLine : Files.readAllLines( Paths.get( System.getProperty( "lobby.commands" ) ) ) )
		{
			Command( strLine );
		}
	}

	/**
	 * Grants the manifest's permissions (targetSdk 17 grants them at install), starts the lobby and
	 * sends BOOT_COMPLETED.
	 */
	public void Start() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		shadowOf( app ).grantPermissions( app.getPackageManager().getPackageInfo( app.getPackageName(), PackageManager.GET_PERMISSIONS ).requestedPermissions );
		lobbyController = Robolectric.buildActivity( lobby.class ).setup();
		// setup() has resumed the lobby, so the task list must show it in front before any code
		// asks for the running tasks.
		SetInFront( true );
		// Any service started in reply is created by the Step that follows.
		app.sendBroadcast( new Intent( Intent.ACTION_BOOT_COMPLETED ) );
		Step();
	}

	/**
	 * "Class.Method a|b|c" calls that static method of com.pelranor.common; "pause", "resume" and
	 * "wait N" move the lobby and the clock. Returns the intents started outside the app.
	 */
	public List<Intent> Command( final String strLine ) throws Exception
	{
		System.out.println( "> " + strLine );
		// Splits at the first space only, so the argument text may contain spaces, as in "100
		// gold".
		String[] strWord = strLine.trim().split( " ", 2 );
		if( strWord[0].equals( "pause" ) )
		{
			lobbyController.pause();
			// The task list is emptied after pause and filled before resume, so the game counts as
			// in front only while the lobby is resumed.
			SetInFront( false );
		}
		else if( strWord[0].equals( "resume" ) )
		{
			SetInFront( true );
			lobbyController.resume();
		}
		else if( strWord[0].equals( "wait" ) )
		{
			for( int i = 0; i < Integer.parseInt( strWord[1] ); i++ )
			{
				// Each second passes both in real time, for worker threads, and on the main
				// looper, for posted delays; "wait 3" makes three such steps.
				Thread.sleep( 1000 );
				shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
			}
		}
		else if( strWord[0].contains( "." ) )
		{
			String[] strName = strWord[0].split( "\\." );
			// The -1 limit keeps empty fields, so "a||b" gives three arguments and a trailing "|"
			// adds an empty one.
			String[] strArg = strWord.length > 1 ? strWord[1].split( "\\|", -1 ) : new String[0];
			for( Method method : Class.forName( "com.pelranor.common." + strName[0] ).getMethods() )
			{
				// Matching is by name and parameter count only, so every public method that
				// matches is called, and each must take only String parameters.
				if( method.getName().equals( strName[1] ) && method.getParameterCount() == strArg.length )
				{
					try
					{
						// The cast passes the strings as separate arguments; the receiver is null
						// because only static methods are meant.
						Object result = method.invoke( null, (Object[]) strArg );
						if( method.getReturnType() != void.class )
						{
							System.out.println( "= " + result );
						}
					}
					catch( InvocationTargetException e )
					{
						// Exceptions thrown inside the called method are printed, not rethrown, so
						// one failing command does not stop the script.
						System.out.println( "! " + e.getCause() );
					}
				}
			}
		}
		return Step();
	}

	/**
	 * Runs what the app posted, creates the activities and services that it started in its own
	 * package, and prints the intents started outside it and each new notification.
	 */
	@SuppressWarnings("unchecked")
	public List<Intent> Step() throws Exception
	{
		List<Intent> listOutside = new ArrayList<Intent>();
		// Posted work runs first, because it may start further services or activities.
		shadowOf( Looper.getMainLooper() ).idle();
		Intent intent;
		while( ( intent = shadowOf( app ).getNextStartedService() ) != null )
		{
			// The service class is found through the manifest, so a service started here must be
			// declared there.
			String strName = app.getPackageManager().resolveService( intent, 0 ).serviceInfo.name;
			Robolectric.buildService( (Class<Service>) Class.forName( strName ), intent ).create().startCommand( 0, 1 );
		}
		while( ( intent = shadowOf( app ).getNextStartedActivity() ) != null )
		{
			ComponentName component = intent.getComponent();
			// An intent without an explicit component counts as outside, even if the app could
			// handle it.
			if( component != null && component.getPackageName().equals( app.getPackageName() ) )
			{
				// setup() takes the activity through create, start and resume, and activity keeps
				// the newest one.
				activity = Robolectric.buildActivity( (Class<Activity>) Class.forName( component.getClassName() ), intent ).setup().get();
			}
			else
			{
				System.out.println( "started " + intent + Extras( intent ) );
				listOutside.add( intent );
			}
			// Idling after each start lets the new activity's posted work start the next one,
			// which this loop then picks up.
			shadowOf( Looper.getMainLooper() ).idle();
		}
		List<Notification> listNotification = shadowOf( (NotificationManager) app.getSystemService( Context.NOTIFICATION_SERVICE ) ).getAllNotifications();
		for( ; iNotificationCount < listNotification.size(); iNotificationCount++ )
		{
			Notification notification = listNotification.get( iNotificationCount );
			// getSavedIntent gives the intent the notification would open, so its extras print
			// beside the title and text.
			System.out.println( "notification " + notification.extras.get( Notification.EXTRA_TITLE ) + ": " + notification.extras.get( Notification.EXTRA_TEXT )
					+ Extras( shadowOf( notification.contentIntent ).getSavedIntent() ) );
		}
		return listOutside;
	}

	private static String Extras( final Intent intent )
	{
		String strExtras = "";
		Bundle bl = intent.getExtras();
		// An intent without extras gives an empty string.
		for( String strKey : bl == null ? new ArrayList<String>() : bl.keySet() )
		{
			strExtras += " " + strKey + "=" + bl.get( strKey );
		}
		return strExtras;
	}

	/**
	 * What Android reports as the running task: the lobby while it is resumed.
	 */
	public void SetInFront( final boolean bInFront )
	{
		List<ActivityManager.RunningTaskInfo> listTask = new ArrayList<ActivityManager.RunningTaskInfo>();
		if( bInFront )
		{
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName( app, lobby.class );
			listTask.add( task );
		}
		// An empty list means no running task, so the game does not count as in front.
		shadowOf( (ActivityManager) app.getSystemService( Context.ACTIVITY_SERVICE ) ).setTasks( listTask );
	}
}
