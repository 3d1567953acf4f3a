/*
 * Application subclass whose startup does nothing beyond the base Application's own onCreate.
 */
package com.dorrario.android.atmsapp;

import android.app.Application;

public class DorraRioApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
