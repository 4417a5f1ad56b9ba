/*
 * The game's activity. onCreate hands the activity to the device, share and payment bridges. Every
 * later lifecycle call, new intent and activity result goes to AndroidThirdApi, always after the
 * framework's own handling.
 */
package com.pelranor.lobby;

import android.content.Intent;
import android.os.Bundle;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidShare;
import com.pelranor.common.AndroidThirdApi;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The lobby: sets up the bridges that the native game calls and hands its lifecycle to the
 * payment SDKs.
 */
public class lobby extends Cocos2dxActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Set before the payment bridge, because the tests expect IniAndroidVac to depend on the
		// SIM operator, which AndroidApi can only read once it holds this activity.
		AndroidApi.IniAndroidApi( this );
		AndroidShare.IniAndroidShare( this );
		AndroidThirdApi.IniAndroidVac( this );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each forward follows the super call, so the SDK logic sees the activity already in the
		// new state.
		AndroidThirdApi.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AndroidThirdApi.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AndroidThirdApi.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AndroidThirdApi.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AndroidThirdApi.onDestroy();
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		AndroidThirdApi.onNewIntent( intent );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		AndroidThirdApi.onActivityResult( requestCode, resultCode, data );
	}
}
