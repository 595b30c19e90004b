import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
	@Test
	public void freshStartShowsThePhoneMenuAndSavedSettingsTheMainMenu() throws Exception
	{
		Phone phone = Phone.start();
		assertEquals( 5, phone.i( "menuState" ) );
		assertEquals( 0, phone.i( "phoneModel" ) );
		phone.press( Phone.DOWN );
		phone.press( Phone.SELECT );
		assertEquals( 2, phone.i( "phoneModel" ) );
		assertEquals( 0, phone.i( "menuState" ) );
		phone.press( Phone.SOFT_LEFT );
		phone.until( "the MIDlet to end", () -> phone.i( "screen" ) == -1, 20 );
		Thread.sleep( 500 );
		Phone again = Phone.start();
		assertEquals( 4, again.i( "screen" ) );
		assertEquals( 0, again.i( "menuState" ) );
		assertEquals( 2, again.i( "phoneModel" ) );
	}
}
