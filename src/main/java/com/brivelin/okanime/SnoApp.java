/*
 * Sets up the shared locale manager and Shortbread's app shortcuts when the application process
 * starts.
 */
package com.brivelin.okanime;

import android.app.Application;

import javinator9889.localemanager.LocaleManager;

public class SnoApp extends Application {
	public static LocaleManager localeManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		localeManager = new LocaleManager(this);
		shortbread.Shortbread.create(this);
	}
}
