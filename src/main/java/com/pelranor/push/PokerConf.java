/*
 * Looks up a value in INI-style text from a file path or an app asset. Both entry points open a
 * stream and hand it to GetValue, which scans the lines in order and returns the first match. The
 * int forms parse that string. An IOException while opening or reading gives "", and text that is
 * not a plain integer gives 0.
 */
package com.pelranor.push;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads INI text: "[section]" lines and "key=value" lines. A missing file, section or key gives ""
 * (or 0 for an int).
 */
public class PokerConf
{
	public static String GetValueStr( final String strKey,final String strPath,final String strSection )
	{
		try
		{
			// GetValue closes the stream itself. A missing file throws FileNotFoundException, an
			// IOException, so it also gives "".
			return GetValue( new FileInputStream( strPath ), strKey, strSection );
		}
		catch( IOException e )
		{
			return "";
		}
	}

	public static int GetValueInt( final String strKey,final String strPath,final String strSection )
	{
		return ToInt( GetValueStr( strKey, strPath, strSection ) );
	}

	public static String AssetsGetValueStr( final Context context,final String strKey,final String strFile,final String strSection )
	{
		try
		{
			return GetValue( context.getAssets().open( strFile ), strKey, strSection );
		}
		catch( IOException e )
		{
			return "";
		}
	}

	public static int AssetsGetValueInt( final Context context,final String strKey,final String strFile,final String strSection )
	{
		return ToInt( AssetsGetValueStr( context, strKey, strFile, strSection ) );
	}

	private static String GetValue( final InputStream in,final String strKey,final String strSection ) throws IOException
	{
		// Lines are trimmed before any test, so indented headers and keys still match.
		BufferedReader reader = new BufferedReader( new InputStreamReader( in, "UTF-8" ) );
		try
		{
			boolean bInSection = false;
			String strLine;
			while( ( strLine = reader.readLine() ) != null )
			{
				strLine = strLine.trim();
				int iPos = strLine.indexOf( "=" );
				if( strLine.startsWith( "[" ) && strLine.endsWith( "]" ) )
				{
					// Each header decides alone whether the following keys count, so a header
					// naming another section switches matching off again: in "[a] key=1 [b]" a
					// search of a ignores everything after [b].
					bInSection = strLine.substring( 1, strLine.length() - 1 ).trim().equals( strSection );
				}
				else if( bInSection && iPos > 0 && strLine.substring( 0, iPos ).trim().equals( strKey ) )
				{
					// Both sides are trimmed, so " key = 2 " gives "2". A later duplicate key is
					// never reached.
					return strLine.substring( iPos + 1 ).trim();
				}
			}
		}
		finally
		{
			reader.close();
		}
		return "";
	}

	private static int ToInt( final String strValue )
	{
		try
		{
			return Integer.parseInt( strValue );
		}
		catch( NumberFormatException e )
		{
			return 0;
		}
	}
}
