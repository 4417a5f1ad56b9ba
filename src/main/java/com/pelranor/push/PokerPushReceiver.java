/*
 * Listens for device boot and screen-unlock broadcasts and starts PokerPushService when no push
 * connection exists yet. It starts the service only when PokerPushService.CheckLobbyInfo reports a
 * positive value for this app.
 */
package com.pelranor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PokerPushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( final Context context,final Intent mintent ) 
	{
		System.out.println("PokerPushReceiver onReceive  --- "+mintent.getAction() );
		// The action is compared without regard to case, and only the unlock and boot broadcasts
		// lead any further.
		if( mintent.getAction().equalsIgnoreCase( Intent.ACTION_USER_PRESENT ) ||
			mintent.getAction().equalsIgnoreCase( Intent.ACTION_BOOT_COMPLETED ) )
		{
			System.out.println("PokerPushReceiver onReceive  -------- ok---single lobby,"+PokerPushService.CheckLobbyInfo(context) );
			// A non-null pushClient means a connection already exists in this process, so starting
			// the service again would be pointless; CheckLobbyInfo is also evaluated a second time
			// here, after the log line above.
			if( PokerPushService.pushClient == null && PokerPushService.CheckLobbyInfo(context)>0 )
			{
				System.out.println("PokerPushReceiver onReceive  -------- ok2---single lobby");
				//启动服务
		        Intent in = new Intent( "com.pelranor.push.PokerPushService");
		        // Setting the package keeps the action-only intent inside this app.
		        in.setPackage( context.getPackageName() );
		        context.startService(in);
			
			}
		}
	}
}
