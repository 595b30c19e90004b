package com.nokia.mid.ui;

/**
 * Stand-in for the phone's own DeviceControl of the Nokia UI API: the emulator has no lights or
 * vibrator, so these do nothing.
 */
public final class DeviceControl
{
	public static void setLights( int num, int level ) {}
	
	public static void stopVibra() {}
}
