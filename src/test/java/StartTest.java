/*
 * After loading reaches 100, a first start shows the phone-model menu (menuState 5, model 0).
 * Choosing index 1 stores model 2 and opens the main menu. After exit and a restart, the saved
 * model skips the phone menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void freshStartShowsThePhoneMenuAndSavedSettingsTheMainMenu() throws Exception
	{
		Phone phone = Phone.start();
		assertEquals( 100, phone.i( "loadProgress" ) );
		assertEquals( 5, phone.i( "menuState" ) );
		assertEquals( 0, phone.i( "phoneModel" ) );
		phone.choosePhone( 1 );
		assertEquals( 2, phone.i( "phoneModel" ) );
		assertEquals( 0, phone.i( "menuState" ) );
		phone.press( Phone.SOFT_LEFT );
		phone.until( "the MIDlet to be destroyed", phone::destroyed, 20 );

		Phone again = Phone.restart();
		assertEquals( 4, again.i( "screen" ) );
		assertEquals( 0, again.i( "menuState" ) );
		assertEquals( 2, again.i( "phoneModel" ) );
	}

	@Test
	public void exitOnThePhoneMenuOfAFreshStartEndsTheGame() throws Exception
	{
		Phone phone = Phone.start();
		// Leaving the phone menu at once ends the game with no model chosen, so phoneModel stays
		// 0.
		phone.press( Phone.SOFT_LEFT );
		phone.until( "the MIDlet to be destroyed", phone::destroyed, 20 );
		assertEquals( 0, phone.i( "phoneModel" ) );
	}
}
