/*
 * Walks the options menu (menuState 1). Select flips sound and then hints, and the third entry
 * opens the phone menu (menuState 5). Both settings read false again after a restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest
{
	@Test
	public void soundAndHintsToggleAndAreSavedAndThePhoneEntryReturns() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 5 );
		phone.press( Phone.DOWN, 3 );
		phone.press( Phone.SELECT );
		assertEquals( 1, phone.i( "menuState" ) );
		assertTrue( phone.is( "soundOn" ) );
		phone.press( Phone.SELECT );
		assertFalse( phone.is( "soundOn" ) );
		phone.press( Phone.DOWN );
		phone.press( Phone.SELECT );
		assertFalse( phone.is( "hintsOn" ) );
		phone.press( Phone.DOWN );
		phone.press( Phone.SELECT );
		assertEquals( 5, phone.i( "menuState" ) );
		phone.press( Phone.SOFT_LEFT );
		assertEquals( 1, phone.i( "menuState" ) );
		// Leaving the phone menu without choosing keeps the model picked at start: index 5, stored
		// as 6.
		assertEquals( 6, phone.i( "phoneModel" ) );
		phone.press( Phone.SOFT_LEFT );
		assertEquals( 0, phone.i( "menuState" ) );

		Phone again = Phone.restart();
		assertFalse( again.is( "soundOn" ) );
		assertFalse( again.is( "hintsOn" ) );
	}
}
