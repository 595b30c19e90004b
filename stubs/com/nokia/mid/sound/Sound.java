package com.nokia.mid.sound;

/**
 * Stand-in for the phone's own tone player of the Nokia UI API. It plays nothing but keeps the
 * state its caller reads: 0 while playing, 1 when stopped.
 */
public class Sound
{
	public static final int SOUND_PLAYING	= 0;
	public static final int SOUND_STOPPED	= 1;
	
	private int state = SOUND_STOPPED;
	
	public Sound( byte data[], int type ) {}
	
	public void setGain( int gain ) {}
	
	public void play( int loop )
	{
		state = SOUND_PLAYING;
	}
	
	public void stop()
	{
		state = SOUND_STOPPED;
	}
	
	public int getState()
	{
		return state;
	}
}
