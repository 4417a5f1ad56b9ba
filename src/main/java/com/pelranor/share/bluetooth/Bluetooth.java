/*
 * Shares the installed app by starting an ACTION_SEND intent from the kept activity, with the
 * package file at ApplicationInfo.sourceDir as its stream.
 */
package com.pelranor.share.bluetooth;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Sends the game's own package file over Bluetooth.
 */
public class Bluetooth
{
	private Cocos2dxActivity mainActivity;

	public Bluetooth( final Cocos2dxActivity mainAct )
	{
		mainActivity = mainAct;
	}

	public void StartShare()
	{
		File file = new File( mainActivity.getApplicationInfo().sourceDir );
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "application/vnd.android.package-archive" );
		// Restricts the send to the package named com.android.bluetooth instead of any app that
		// accepts the type.
		intent.setPackage( "com.android.bluetooth" );
		intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( file ) );
		mainActivity.startActivity( intent );
	}
}
