/*
 * Wraps android.util.Log with a "ws_" tag prefix and a single enabled switch. Each method logs at
 * its own level and writes a debug "NULL" line if a NullPointerException occurs.
 */
package com.zenvenor.utils;

import android.util.Log;

public class Logger {
	private String mTag;
	//Enable/disable ALL LOGCAT in this line  !!
	boolean enabled=true;
	
	private final String LOGPREFIX="ws_";
	/**
	 * These flags copy enabled when the instance is built, so later changes to enabled have no
	 * effect.
	 */
	private final boolean D=enabled;
	private final boolean I=enabled;
	private final boolean E=enabled;
	
	public Logger(String tag) {
		mTag = LOGPREFIX+tag;
	}
	
	public void debug(String msg) {
		try {
			if (D) Log.d(mTag, msg);
		} 
		catch(NullPointerException e) {
			Log.d(mTag,"NULL");
		}
	}
	
	public void info(String msg) {
		try {
			if (I) Log.i(mTag, msg);
		} 
		catch(NullPointerException e) {
			Log.d(mTag,"NULL");
		}
	}
	
	
	public void error(String msg) {
		try {
			if (E) Log.e(mTag, msg);
		} 
		catch(NullPointerException e) {
			Log.d(mTag,"NULL");
		}
	}
}
