/*
 * Checks the pause menu (screen 5). It opens from the right soft key and from hideNotify, and it
 * holds the mission's counters still. Its entries resume play and go to the main menu, and
 * wrapping up from the first entry reaches Exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void theMenuKeyAndAHiddenScreenPauseAndItsEntriesDoWhatTheySay() throws Exception
	{
		Phone phone = Phone.playing();
		phone.press( Phone.SOFT_RIGHT );
		assertEquals( 5, phone.i( "screen" ) );
		// The sum of the agent's frameTick and the sixth stats entry must not change over ten
		// paused frames.
		int clock = phone.agent( "frameTick" ) + ( ( int[] )phone.get( "stats" ) )[ 5 ];
		phone.frames( 10 );
		assertEquals( clock, phone.agent( "frameTick" ) + ( ( int[] )phone.get( "stats" ) )[ 5 ] );
		phone.press( Phone.SELECT );	// Resume
		assertEquals( 0, phone.i( "screen" ) );

		phone.call( "hideNotify" );
		assertEquals( 5, phone.i( "screen" ) );
		phone.press( Phone.DOWN, 5 );	// Main Menu
		phone.press( Phone.SELECT );
		assertEquals( 4, phone.i( "screen" ) );
		assertEquals( 0, phone.i( "menuState" ) );

		phone.enterMission();
		phone.press( Phone.SOFT_RIGHT );
		phone.press( Phone.UP );	// Exit, by wrapping
		phone.press( Phone.SELECT );
		phone.until( "the MIDlet to be destroyed", phone::destroyed, 20 );
	}
}
