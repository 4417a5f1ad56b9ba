/*
 * Runs a background service that holds one connection to a push server and posts notifications
 * that open the lobby activity. The receiver starts it only when CheckLobbyInfo is positive.
 * onCreate resolves the storage path and builds a 96-pixel icon. It then reads "host:port" from
 * manifest meta-data and creates a TCPClientReadThread, held in the static pushClient. onDestroy
 * clears its run flag and drops the reference. The remaining helpers read the saved login file,
 * cache preference integers in a static map, and build notifications. Static fields outlive a
 * single service instance, so the icon, storage path and preference cache are each set up only
 * once per process.
 */
package com.pelranor.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PokerPushService extends Service 
{
	/**
	 * Static so the receiver can test it; it stays null until onCreate connects, and onDestroy
	 * sets it back to null.
	 */
	public static TCPClientReadThread pushClient = null;//推送服务器的连接
	public static Bitmap bmIcon = null;
	
	/**
	 * Cached by GetSDResPath; once it is non-empty, that method returns it without checking
	 * storage again.
	 */
	public static String m_strSdPath = "";//SD的路径
	/**
	 * Static, so cached values persist across service instances, while spPush is created per
	 * instance.
	 */
	private static HashMap<String, Integer> mapCache = new HashMap<String,Integer>();//内存的KEY-VALUE
	/**
	 * Serves as both the notification id and the PendingIntent request code; ShowMsg raises it
	 * after every call, so each notification stays separate.
	 */
	static int iCount = 1;
	Random	rand = new Random();
	
	/**
	 * Filled by GetUserInfo and reset to zero or empty whenever the saved login is incomplete or
	 * unreadable.
	 */
	public  int iUserID = 0;//玩家的ID
	public  String strUserName = "";//玩家的登录名
	public  String strPasswd = "";//玩家的登录密码
	public  int tmLastLogin = 0;//玩家的最后登录时间
	public  int iUserMoney = 0;//玩家的最后游戏币
	public  int iUserYBNum = 0;//玩家的最后游戏元宝
	public List<DelayPushMsg> listdelayPushMsg = new ArrayList<DelayPushMsg>();//消息需要延时
	SharedPreferences spPush = null;//共享保存使用
	
	/**
	 * Returns 0 when the agent flag equals 1 or the push meta-data is missing. It returns 2 when
	 * this app is one of the two lobby packages. When another app finds either lobby package
	 * installed, it returns 0 and leaves push to the lobby. Otherwise the result is 1, unless this
	 * app's own versionCode is 10000 or more. For example, an app other than the lobby, at
	 * versionCode 120 with no lobby installed, returns 1.
	 */
	public static int CheckLobbyInfo( final Context context )
	{
		
		int iRet = 0;//0.不启动PUSH 1.本应用启动PUSH 2.本应用就是lobby
		int iForbidPush = PokerConf.AssetsGetValueInt( context,"if_forbid_push", "agent.txt", "agent_info" );
		if( iForbidPush != 1 )
		{
			String strSelfName = context.getPackageName();
			String strPushInfo = getMetaValue(context,"poker_push_server_info" );
	    	if( strPushInfo!=null )
	    	{
	        	PackageInfo packageInfo = null;
	        	// The package names are compared without regard to case, so only a different app
	        	// goes on to look for an installed lobby.
	        	if( !strSelfName.equalsIgnoreCase("com.pelranor.lobby") && !strSelfName.equalsIgnoreCase("com.pelranor.lobby.baidu") )
	        	{
	        		try 
	        		{
	        			packageInfo = context.getPackageManager().getPackageInfo("com.pelranor.lobby", 0);
		    		} 
	        		catch (NameNotFoundException e) 
	        		{
		    			packageInfo = null;
		    			e.printStackTrace();
		    		}  
	        		// The second lobby package is looked up only when the first is absent, and
	        		// this app's own version only when both are absent.
	        		if( packageInfo == null )
	        		{
	        			try 
	    	        	{
	    					packageInfo = context.getPackageManager().getPackageInfo("com.pelranor.lobby.baidu", 0);
	    					
	    		    	} 
	    	        	catch (NameNotFoundException e) 
	    	        	{
	    	        		packageInfo = null;
	    					e.printStackTrace(); 
	    		    	}    
	    	        	if( packageInfo == null )
	    	        	{
	    	        		try 
	    		        	{
	    	        			packageInfo = context.getPackageManager().getPackageInfo(strSelfName, 0);
	    	        			if( packageInfo != null && packageInfo.versionCode >= 10000 )
	    	        			{
	    		        			//版本号不低于10000 时不启动PUSH
	    		        			return iRet;
	    	        			}
	    	        			// Reached only when no lobby is installed and this app's version
	    	        			// is below 10000.
	    	        			iRet = 1;
	    		    		} 
	    		        	catch (NameNotFoundException e) 
	    		        	{
	    		    			e.printStackTrace();
	    		    		}  
	    	        	}

	        		}

	        	}
	        	else
	        	{
	        		iRet = 2;
	        	}

	        }
		}
		return iRet;
		
	}
	
    /**
     * Returns null when the key is null, the package has no meta-data, the key is absent, or the
     * package lookup fails.
     */
    public String getMetaValue( final String metaKey ) 
    {  
        Bundle metaData = null; 
        String metaValue = null;  
        if( this.getApplicationContext() == null || metaKey == null ) 
        {  
            return null;  
        }  
        try 
        { 
            ApplicationInfo ai = this.getApplicationContext().getPackageManager().getApplicationInfo( this.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA ); 
            if( null != ai ) 
            {  
                metaData = ai.metaData;  
            } 
            if( null != metaData ) 
            {  
                metaValue = metaData.getString( metaKey );  
            }  
        } 
        catch (NameNotFoundException e) 
        { 

        } 

        return metaValue;

    }
    
    /**
     * Static twin of the method above, for callers such as CheckLobbyInfo that have only a Context
     * and no service instance.
     */
    public static String getMetaValue( final Context context, final String metaKey ) 
    {  
        Bundle metaData = null; 
        String metaValue = null;  
        if( context == null || metaKey == null ) 
        {  
            return null;  
        }  
        try 
        { 
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA ); 
            if( null != ai ) 
            {  
                metaData = ai.metaData;  
            } 
            if( null != metaData ) 
            {  
                metaValue = metaData.getString( metaKey );  
            }  
        } 
        catch (NameNotFoundException e) 
        { 

        } 

        return metaValue;

    }
    
    /**
     * Returns 0 for the same failure cases; Bundle.getInt also yields 0 when the key is missing or
     * holds a non-int value.
     */
    public int getMetaIntValue( final String metaKey ) 
    {  
        Bundle metaData = null; 
        int iMetaValue = 0;  
        if( this.getApplicationContext() == null || metaKey == null ) 
        {  
            return 0;  
        }  
        try 
        { 
            ApplicationInfo ai = this.getApplicationContext().getPackageManager().getApplicationInfo( this.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA ); 
            if( null != ai ) 
            {  
                metaData = ai.metaData;  
            } 
            if( null != metaData ) 
            {  
            	iMetaValue = metaData.getInt( metaKey );  
            }  
        } 
        catch (NameNotFoundException e) 
        { 

        } 

        return iMetaValue;

    }
    
	/**
	 * True only when the top activity of the most recent running task belongs to this package.
	 */
	boolean CheckIfAppRun() 
	{
		ActivityManager am = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE ); 
		List<ActivityManager.RunningTaskInfo> listTask = am.getRunningTasks( 1 ); 
		if( listTask.size()>0 )
		{
			if ( listTask.get(0).topActivity.getPackageName().equalsIgnoreCase( getPackageName() ) )
			{ 
				System.out.println("CheckIfAppRun run IMPORTANCE_FOREGROUND");
			    return true; 
			}
			else
			{ 
				System.out.println("CheckIfAppRun run IMPORTANCE_BACKGROUND "+listTask.get(0).topActivity.getPackageName() );
			}
		}
		System.out.println("CheckIfAppRun run IMPORTANCE_BACKGROUND");
		return false; 
	}
	
    @Override
    public IBinder onBind(Intent intent)
    {
    	System.out.println(" PushService  onBind----");
        // Null means the service cannot be bound; it runs only as a started service.
        return null;
    }
    
    
    /**
     * Scales to exactly 96x96 when either side is larger, without keeping the aspect ratio. For
     * example, 192x144 uses scales of 0.5 and 0.667 and comes out as 96x96. A 72x72 image is
     * returned as the same object, unscaled.
     */
    public Bitmap createBitmapThumbnail( final Bitmap bitMap )
    {
        // 获取这个图片的宽和高
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        // 定义预转换成的图片的宽度和高度
        int newWidth = 96;
        int newHeight = 96;
        if( newWidth < width || newHeight < height )
        {
	        // 计算缩放率，新尺寸除原始尺寸
	        float scaleWidth = ( (float) newWidth ) / width;
	        float scaleHeight = ( (float) newHeight ) / height;
	        // 创建操作图片用的matrix对象
	        Matrix matrix = new Matrix();
	        // 缩放图片动作
	        matrix.postScale( scaleWidth, scaleHeight );
	        Bitmap newBitMap = Bitmap.createBitmap( bitMap, 0, 0, width, height, matrix, true );
	        return newBitMap;
        }
        return bitMap;
    }
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        // Called for its side effect: the storage path is cached and its directory created before
        // GetUserInfo needs it.
        GetSDResPath();
        
        // The icon drawable is looked up by name at runtime and decoded only once per process,
        // because bmIcon is static.
        if( bmIcon == null )
        {
	        bmIcon = BitmapFactory.decodeResource( getResources(),getResources().getIdentifier( "icon" , "drawable",getPackageName() ) );
	        bmIcon =  createBitmapThumbnail( bmIcon );
        }
        
        {
        	System.out.println(" PushService  onCreate----single lobby");
        	// Keeps a restarted service from opening a second connection while the static one
        	// still exists.
        	if( pushClient == null )
        	{
        		try 
        		{ 
        			// A missing meta-data value gives null, and the indexOf below then throws; the
        			// catch at the end logs "connect error", so no client is created.
        			String strServerInfo = getMetaValue( "poker_push_server_info" );
        			int iPos = strServerInfo.indexOf(":");
        			// The first colon splits host from port; a position above 0 requires a
        			// non-empty host.
        			if( iPos>0 )
        			{
            			String strIP = strServerInfo.substring( 0, iPos );
           
            			String strPort =strServerInfo.substring( iPos+1 );
            			int iPort = Integer.parseInt( strPort );
            			if( strIP.indexOf( "192." ) == -1 )
        			    {
        			    	//不是内网ip 
    			    		int iRand = rand.nextInt( 11 );
    			    		iPort += iRand;
        			    }
            			System.out.println(" PushService  onCreate----start pushClient       "+strIP+":"+iPort );
            			pushClient = new TCPClientReadThread( strIP, iPort,this );
        			}
        			else
        			{
                		System.out.println(" PushService  onCreate----start pushClient    parse sever error   "+strServerInfo );
        			}

            	} 
        		catch (Exception e) 
        		{
            	    System.out.println("connect error ");
            	    e.printStackTrace();
        		}
        	}
        }
    }
   

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) 
    {
    	System.out.println(" PushService  onStartCommand single lobby----");
        flags = Service.START_STICKY;
        return super.onStartCommand( intent, flags, startId );
    }
    
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Clearing m_bRun signals the thread; nulling the reference lets a later onCreate or the
        // receiver start a new connection.
        if( pushClient != null )
        {
            pushClient.m_bRun = false;
        }
        
        pushClient = null;
        
       
        System.out.println(" PushService  onDestroy ----");
    }
    
    public boolean CheckNetStatus()
    {
    	ConnectivityManager conMan = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
    	// With no active network, getActiveNetworkInfo returns null and the method returns false.
    	NetworkInfo networkInfo  = conMan.getActiveNetworkInfo( );
    	if( networkInfo != null && ( networkInfo == null || (networkInfo.isAvailable() && networkInfo.isConnected() ) ) )
		{
			return true;
		}

		return false;
    }
    
    /**
     * The versionName must be a plain decimal such as "1.23", or Float.valueOf throws. The 0.001
     * is added before multiplying by 100 and truncating, so float rounding cannot drop a digit:
     * 1.23 becomes 1.231, then 123.1, then 123. Without the offset, 1.23f times 100 could truncate
     * to 122.
     */
    public int GetVersionNum()
    {
    	int iVerNum = 0;
    	PackageManager pm=getPackageManager(); 
    	String strVersionName = "";
    	try {
			PackageInfo packInfo = pm.getPackageInfo( getPackageName(), 0 );
			strVersionName = packInfo.versionName;
		} catch (NameNotFoundException e) 
		{
		}
		if( strVersionName.length() != 0 )
		{
			float fVersion = Float.valueOf( strVersionName ) + (float)0.001;
			iVerNum = (int)(fVersion * 100);
		}
		return iVerNum;
    }
    
    /**
     * With external storage mounted, the path is the external root plus "/pelranor/", and the
     * directory is created if missing. If mkdir fails, that path is still returned and cached.
     * Without external storage, it falls back to the app's data directory.
     */
    public String GetSDResPath() 
	{ 
		if( m_strSdPath.length() > 0 )
		{ 
			return m_strSdPath; 
		} 
		try 
		{ 
			if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
			{ 
				m_strSdPath = Environment.getExternalStorageDirectory().getAbsolutePath(); 
				m_strSdPath += "/pelranor/"; 
				File file = new File( m_strSdPath ); 
				if( !file.exists() ) 
				{ 
					if( !file.mkdir() ) 
					{ 
						return m_strSdPath; 
					} 
				} 
			} 
			else 
			{ 
				m_strSdPath = "/data/data/" + getApplicationInfo().packageName + "/"; 
			} 
		} 
		catch( Exception e ) 
		{ 
			System.out.println( "push GetSDResPath:Exception=" + e.getMessage() ); 
		} 
		return m_strSdPath; 
	}
    
    /**
     * Loads the saved login from the "my_login_info" section of mylogin.cf. It returns true only
     * when the user id and login time are positive and the name and password are non-empty; money
     * and ingot counts are not checked. Any exception or incomplete record resets every field and
     * returns false.
     */
    public boolean GetUserInfo() 
	{ 
		boolean bRet = false;
		iUserID = 0;
		strUserName = "";
		strPasswd = "";
		tmLastLogin = 0;
		iUserMoney = 0;
		iUserYBNum = 0;
		try 
		{ 
			
			// The path already ends in "/", so the file name follows a doubled slash.
			String strPath = PokerPushService.this.GetSDResPath()+"/mylogin.cf";
			iUserID = PokerConf.GetValueInt( "his_userid", strPath, "my_login_info" ); 
			strUserName = PokerConf.GetValueStr( "his_username", strPath, "my_login_info" ); 
			strPasswd = PokerConf.GetValueStr( "his_userpwd", strPath, "my_login_info" ); 
			iUserMoney = PokerConf.GetValueInt( "his_usermoney", strPath, "my_login_info" );
			iUserYBNum = PokerConf.GetValueInt( "his_useryb", strPath, "my_login_info" );
			tmLastLogin = PokerConf.GetValueInt( "his_logintime", strPath, "my_login_info" );
			System.out.println( "login.his --- "+"strPath="+strPath+",iUserID="+iUserID+",strUserName="+strUserName+
					",tmLastLogin="+tmLastLogin+",iUserMoney="+iUserMoney+",iUserYBNum="+iUserYBNum );
		} 
		catch( Exception e ) 
		{ 
			System.out.println( "login.his ---  " + e.getMessage() );
			iUserID = 0;
			strUserName = "";
			strPasswd = "";
			tmLastLogin = 0;
			iUserMoney = 0;
			iUserYBNum = 0;
			return bRet;
		}
		
		if( iUserID > 0 && strUserName.length() > 0 && tmLastLogin > 0 && strPasswd.length() > 0 )
		{
			System.out.println( "login.his ---  " + iUserID + " " + strUserName + " " + tmLastLogin + " "+iUserMoney+" "+iUserYBNum );
			bRet = true;
		}
		else
		{
			System.out.println( "login.his -error--  " + iUserID + " " + strUserName + " " + tmLastLogin );
			iUserID = 0;
			strUserName = "";
			strPasswd = "";
			tmLastLogin = 0;
			iUserMoney = 0;
			iUserYBNum = 0;
		}
		return bRet; 
	}
	
	/**
	 * Checks the static cache first, then the default shared preferences with a default of 0. A
	 * missing key is therefore cached as 0, and later reads skip the preferences. On an exception
	 * it returns 0 without caching.
	 */
	public int GetSharedPreferencesInt( final String strKey )
	{
		int iRet = 0;
		Integer intValue = mapCache.get( strKey );
		if( intValue != null )
		{

			iRet = intValue;
		}
		else
		{
			try
			{
				if( spPush == null )
				{
					spPush = PreferenceManager.getDefaultSharedPreferences( this );
				}
				iRet = spPush.getInt( strKey, 0 );
				mapCache.put( strKey, iRet );
			}
			catch (Exception e)
			{
				e.printStackTrace();
				iRet = 0;
			}

		}
		
		return iRet;
	}
	
	/**
	 * Writes synchronously with commit before updating the cache, so a read right after this call
	 * sees the new value from the cache.
	 */
	public void SetSharedPreferencesInt( final String strKey,final int iValue )
	{
		try
		{
			if( spPush == null )
			{
				spPush = PreferenceManager.getDefaultSharedPreferences( this );
			}
			SharedPreferences.Editor editor = spPush.edit();

			editor.putInt( strKey, iValue );

			editor.commit();
			
			Integer intValue = mapCache.get( strKey );
			if( intValue != null )
			{
				mapCache.remove( strKey );
			}
			mapCache.put( strKey, iValue );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Posts one notification; bForbidSound keeps the lights but drops the default sound and
     * vibration. Tapping it launches the component "com.pelranor.lobby.lobby" in this package.
     * Extras are attached only when there is a message or an http URL. They include the stored
     * login name and password when those are non-empty, so call GetUserInfo first if the tapped
     * activity should receive them.
     */
    public void ShowMsg( final String strTitle,final String strContent ,final String strUrl,final String strMsg,final boolean bForbidSound)
    {
    	try
    	{
	    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( this );
	    	mBuilder.setAutoCancel(true);
	    	mBuilder.setContentTitle( strTitle );
	    	mBuilder.setContentText( strContent );
	    	if( bForbidSound )
	    	{
	    		mBuilder.setDefaults( Notification.DEFAULT_LIGHTS );
	    	}
	    	else
	    	{
	    		mBuilder.setDefaults( Notification.DEFAULT_ALL );
	    	}
	    	mBuilder.setLargeIcon( bmIcon );
	    	// The small icon is resolved by its drawable name at runtime.
	    	mBuilder.setSmallIcon( getResources().getIdentifier( "lobby32" , "drawable",getPackageName() ) );
	    	mBuilder.setTicker( strTitle );
	    	mBuilder.setStyle( new NotificationCompat.BigTextStyle().bigText( strContent ) );
	        Intent intent = new Intent();  
	        intent.setComponent( new ComponentName( getPackageName(), "com.pelranor.lobby.lobby" ) );  
	        intent.addCategory( Intent.CATEGORY_LAUNCHER );  
	        intent.setAction( Intent.ACTION_MAIN );
	        System.out.println("ShowPushMsg  " + iCount +" "+ strMsg+" "+strUrl+" "+strUserName+" "+strTitle+" "+strContent  );
            if( strMsg.length() > 0 || ( strUrl.length() > 5 && strUrl.indexOf("http") == 0 ) )
        	{
	        	Bundle bl = new Bundle();
	        	if( strMsg.length() > 0 )
	        	{
	        		bl.putString( "push_Msg", strMsg );
	        	}
	        	if( strUrl.length() > 5 && strUrl.indexOf("http") == 0 )
	        	{
	        		bl.putString( "push_IniUrl", strUrl );
	        	}
                
                if( strUserName.length() > 0 )
                {
                    bl.putString( "push_UserName", strUserName );

                }
                if( strPasswd.length() > 0 )
                {
                    bl.putString( "push_PassWd", strPasswd );

                }
                
                bl.putInt( "push_Count", iCount );
                intent.putExtras( bl );
        	}     
	    	
	    	// A distinct request code per notification keeps FLAG_UPDATE_CURRENT from overwriting
	    	// the extras of an earlier notification's pending intent, because pending intents that
	    	// differ only in extras are treated as the same.
	    	PendingIntent resultPendingIntent = PendingIntent.getActivity( this, iCount, intent,PendingIntent.FLAG_UPDATE_CURRENT);
	        mBuilder.setContentIntent( resultPendingIntent);
	        
	        NotificationManager manager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
	        manager.notify( iCount, mBuilder.build() );
	        
    	}
    	catch( Exception e )
    	{
    		e.printStackTrace();
    	}
        // Raised outside the try block, so a failed notification still uses up its number.
        iCount ++;
    }
}
