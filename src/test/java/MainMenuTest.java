/*
 * Checks that up and down wrap the main menu cursor between entries 0 and 4, that keypad 8 also
 * moves down, and that the left soft key destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void theCursorWrapsAndTheLeftSoftKeyExits() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 5 );
		assertEquals( 0, phone.i( "cursor" ) );
		phone.press( Phone.UP );
		assertEquals( 4, phone.i( "cursor" ) );
		phone.press( Phone.DOWN );
		assertEquals( 0, phone.i( "cursor" ) );
		phone.press( '8' );	// the keypad's down
		assertEquals( 1, phone.i( "cursor" ) );
		phone.press( Phone.SOFT_LEFT );
		phone.until( "the MIDlet to be destroyed", phone::destroyed, 20 );
	}
}
