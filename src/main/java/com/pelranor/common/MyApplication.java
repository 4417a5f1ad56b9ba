/*
 * Starts the dcLoader SDK once per process, before any activity runs, and passes a
 * MyApplicationPayListener as its listener.
 */
package com.pelranor.common;

import android.app.Application;

import com.unicom.dcLoader.Utils;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Utils.getInstances().initSDK(this, new MyApplicationPayListener(this));
	}
}
