/*
 * One push message from the server, with its five fields in line order. TCPClientReadThread queues
 * these in the service's list until the game is no longer in front.
 */
package com.pelranor.push;

/**
 * A push message held while the game is in front.
 */
public class DelayPushMsg
{
	public String strTitle;
	public String strContent;
	public String strUrl;
	public String strMsg;
	/**
	 * True only when the fifth field is exactly "1".
	 */
	public boolean bForbidSound;

	public DelayPushMsg( final String strTitle,final String strContent,final String strUrl,final String strMsg,final boolean bForbidSound )
	{
		this.strTitle = strTitle;
		this.strContent = strContent;
		this.strUrl = strUrl;
		this.strMsg = strMsg;
		this.bForbidSound = bForbidSound;
	}
}
