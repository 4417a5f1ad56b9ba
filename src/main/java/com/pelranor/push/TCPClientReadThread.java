/*
 * A thread that PokerPushService creates. While m_bRun holds, it keeps one socket to the push
 * server: each pass checks the network, connects, logs in and reads until the stream ends, queuing
 * every message in the service's list. The constructor starts the thread itself, so all fields are
 * set before start(). Clearing m_bRun ends both loops within one read timeout plus the five-second
 * pause.
 */
package com.pelranor.push;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The push client. It logs in with "userid\tusername\tversion" and reads lines
 * "title\tcontent\turl\tmsg\tforbidSound": each one is shown, or held while the game is in front.
 * A closed or failed connection is opened again after a few seconds.
 */
public class TCPClientReadThread extends Thread
{
	/**
	 * volatile so that a stop set from another thread is seen by both loops.
	 */
	public volatile boolean m_bRun = true;
	private String strIP;
	private int iPort;
	private PokerPushService service;

	public TCPClientReadThread( final String strIP,final int iPort,final PokerPushService service )
	{
		this.strIP = strIP;
		this.iPort = iPort;
		this.service = service;
		start();
	}

	@Override
	public void run()
	{
		while( m_bRun )
		{
			if( service.CheckNetStatus() )
			{
				Socket socket = new Socket();
				try
				{
					socket.connect( new InetSocketAddress( strIP, iPort ), 5000 );
					// The three-second read timeout wakes the loop regularly, so held messages are
					// shown and m_bRun is rechecked even when the server sends nothing.
					socket.setSoTimeout( 3000 );
					// Runs before the login line reads iUserID and strUserName from the service,
					// so every reconnect logs in with the current user.
					service.GetUserInfo();
					String strLogin = service.iUserID + "\t" + service.strUserName + "\t" + service.GetVersionNum() + "\n";
					socket.getOutputStream().write( strLogin.getBytes( "UTF-8" ) );
					BufferedReader reader = new BufferedReader( new InputStreamReader( socket.getInputStream(), "UTF-8" ) );
					while( m_bRun )
					{
						ShowDelayMsg();
						try
						{
							String strLine = reader.readLine();
							if( strLine == null )
							{
								break;
							}
							// The -1 limit keeps trailing empty fields, so a line ending in a tab
							// still yields five fields.
							OnMsg( strLine.split( "\t", -1 ) );
						}
						catch( SocketTimeoutException e )
						{
						}
					}
				}
				catch( Exception e )
				{
					System.out.println( "TCPClientReadThread " + strIP + ":" + iPort + " " + e );
				}
				try
				{
					socket.close();
				}
				catch( Exception e )
				{
				}
			}
			try
			{
				// Reached after a failed network check, a closed stream or an error alike, so
				// attempts are never closer together than five seconds.
				Thread.sleep( 5000 );
			}
			catch( InterruptedException e )
			{
			}
		}
	}

	private void OnMsg( final String[] strField )
	{
		if( strField.length < 5 )
		{
			System.out.println( "TCPClientReadThread bad message " + String.join( "\t", strField ) );
			return;
		}
		// Every message is queued first, even one that can be shown at once, so the list keeps
		// arrival order.
		service.listdelayPushMsg.add( new DelayPushMsg( strField[0], strField[1], strField[2], strField[3], strField[4].equals( "1" ) ) );
		ShowDelayMsg();
	}

	/**
	 * Shows the held messages, in order, once the game is not in front.
	 */
	private void ShowDelayMsg()
	{
		if( service.listdelayPushMsg.size() > 0 && !service.CheckIfAppRun() )
		{
			for( DelayPushMsg msg : service.listdelayPushMsg )
			{
				service.ShowMsg( msg.strTitle, msg.strContent, msg.strUrl, msg.strMsg, msg.bForbidSound );
			}
			service.listdelayPushMsg.clear();
		}
	}
}
