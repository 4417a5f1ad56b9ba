/*
 * Short-lived activity. IniShareInfo stores the text statically before the activity is started,
 * and onCreate opens the SMS composer with it and finishes at once.
 */
package com.pelranor.share.sms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the SMS composer with the kept text.
 */
public class SmsActivity extends Activity
{
	/**
	 * Static, so it lasts between starts; if IniShareInfo never ran, the body is empty.
	 */
	private static String m_strSharedText = "";

	public static void IniShareInfo( final String strSharedText )
	{
		m_strSharedText = strSharedText;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( "smsto:" ) );
		intent.putExtra( "sms_body", m_strSharedText );
		startActivity( intent );
		finish();
	}
}
