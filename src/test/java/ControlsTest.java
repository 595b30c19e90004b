/*
 * Opens the Controls pages (screen 13) from the pause menu and from the main menu. Left and right
 * turn pages, which stop at 0 and 4. The right soft key goes back to the pause menu, and select
 * from the main menu's entry goes back to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ControlsTest
{
	@Test
	public void pagesTurnAndStopAtTheEndsAndBackReturnsWhereItCameFrom() throws Exception
	{
		Phone phone = Phone.playing();
		phone.press( Phone.SOFT_RIGHT );	// the pause menu
		assertEquals( 5, phone.i( "screen" ) );
		phone.press( Phone.DOWN );
		phone.press( Phone.SELECT );
		assertEquals( 13, phone.i( "screen" ) );
		assertEquals( 0, phone.i( "pageIndex" ) );
		phone.press( Phone.LEFT );
		assertEquals( 0, phone.i( "pageIndex" ) );
		phone.press( Phone.RIGHT );
		assertEquals( 1, phone.i( "pageIndex" ) );
		phone.press( Phone.RIGHT, 5 );
		assertEquals( 4, phone.i( "pageIndex" ) );
		phone.press( Phone.LEFT );
		assertEquals( 3, phone.i( "pageIndex" ) );
		phone.press( Phone.SOFT_RIGHT );
		assertEquals( 5, phone.i( "screen" ) );

		phone.press( Phone.DOWN, 4 );	// Main Menu
		phone.press( Phone.SELECT );
		assertEquals( 4, phone.i( "screen" ) );
		// The cursor may not be on 0 here, so the number of downs is worked out from it: two
		// presses from 0, one from 1.
		phone.press( Phone.DOWN, 2 - phone.i( "cursor" ) );	// Controls
		phone.press( Phone.SELECT );
		assertEquals( 13, phone.i( "screen" ) );
		assertEquals( 0, phone.i( "pageIndex" ) );
		phone.press( Phone.SELECT );
		assertEquals( 4, phone.i( "screen" ) );
		assertEquals( 0, phone.i( "menuState" ) );
	}
}
