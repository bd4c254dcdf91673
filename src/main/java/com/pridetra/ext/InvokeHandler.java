/*
 * Handles messages whose obj is a Bundle of string arguments under keys msg1 to msg4. The main
 * activity handles each message first; then the code number selects an action. The actions are
 * restart, exit, a logout confirmation dialog, MyHelpshiftImpl calls, SDK init, and updates to the
 * static character-button rectangle and GL size read by Cocos2dxGLSurfaceView. Any exception, such
 * as a bad cast, a missing bundle or an unparsable number, is caught and logged, so that message
 * is dropped.
 */
package com.pridetra.ext;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridetra.AppMainUI;
import com.pridetra.strike3.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class InvokeHandler extends Handler
{
	@Override
	public final void handleMessage(Message msg)
	{
		Bundle aBndl = null;
		try
		{
			// A null obj gives a null bundle; a non-Bundle obj throws ClassCastException and is
			// caught below.
			aBndl = (Bundle)msg.obj;
			NativeHelper.log("HandleMessage:" + msg.what);
			
			AppMainUI anAct = AppMainUI.getInstance();
			if (anAct == null)
			{
				return;
			}
			// Every code reaches the activity first, including codes not matched below. Nothing
			// happens when no activity instance exists.
			anAct.handleMessage(msg.what, aBndl);
			
			if (msg.what == 1)
			{
				// restart app
				NativeHelper.restart();	
			}
			else if (msg.what == 2)
			{
				// close app
				NativeHelper.exitApp();
			}
			else if (msg.what == 3)
			{
				// log out confirmation
				NativeHelper.showAlertDialog(null, anAct.getString(R.string.logout_confirm_title), anAct.getString(R.string.logout_confirm_confirm), anAct.getString(R.string.logout_confirm_cancel));
			}
			else if (msg.what == 4)
			{
				// Codes 4, 9, 104 and 105 read from aBndl, so a message without a bundle ends in
				// the catch below.
				MyHelpshiftImpl.showFAQs(aBndl.getString("msg1"));
			}
			else if (msg.what == 6)
			{
				MyHelpshiftImpl.showConversation();
			}
			else if (msg.what == 9)
			{
				// init SDK
				String pid = aBndl.getString("msg1");
				String serverId = aBndl.getString("msg2");
				NativeHelper.log("initSDK:" + pid);
				NativeHelper.log("initSDK:" + serverId);
				anAct.initSDK(pid, serverId);
			}
			else if (msg.what == 104)
			{
				MyHelpshiftImpl.addProperty(aBndl.getString("msg1"), aBndl.getString("msg2"));
			}
			else if (msg.what == 105)
			{
				// set char button rect
				String left  = aBndl.getString("msg1");
				String top = aBndl.getString("msg2");
				String width = aBndl.getString("msg3");
				String height = aBndl.getString("msg4");
				if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty( top) && !TextUtils.isEmpty(width) && !TextUtils.isEmpty(height))
				{
					NativeHelper.log("(" + left + "," + top + "," + width + "," + height + ")");
					// Turns left, top, width and height into an absolute Rect. For example,
					// "10","20","100","40" gives Rect(10, 20, 110, 60). Non-numeric text throws
					// NumberFormatException, which is caught below.
					int x = Integer.parseInt(left); 
					int y = Integer.parseInt(top); 
					int w = Integer.parseInt(width); 
					int h = Integer.parseInt(height);
					Cocos2dxGLSurfaceView.theCharBtnPos = new Rect(x, y, x + w, y + h);
				}
			}
			else if (msg.what == 106)
			{
				// remove char button
				Cocos2dxGLSurfaceView.theCharBtnPos = null;
			}
			else if (msg.what == 107)
			{
				// set GL size once
				if (Cocos2dxGLSurfaceView.theGLSize == null)
				{
					String centerX  = aBndl.getString("msg1");
					String centerY = aBndl.getString("msg2");
					if (!TextUtils.isEmpty(centerX) && !TextUtils.isEmpty( centerY))
					{
						NativeHelper.log("(" + centerX  + "," + centerY + ")");
						int x = Integer.parseInt(centerX); 
						int y = Integer.parseInt(centerY); 
						// For example, "640" and "360" become Point(640, 360). Later 107 messages
						// change nothing while this stays non-null.
						Cocos2dxGLSurfaceView.theGLSize = new Point(x, y);
					}
				}
			}
		}
		catch (Exception e)
		{
			NativeHelper.log(e);
		}
	}
}
