import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class PhoneModelTest
{
	/** Opens Controls from the main menu and returns what its first page shows. */
	private static int[] firstHelpPage( Phone phone ) throws Exception
	{
		phone.press( Phone.DOWN, 2 );
		phone.press( Phone.SELECT );
		assertEquals( 13, phone.i( "screen" ) );
		phone.frames( 2 );
		int page[] = phone.screen();
		phone.press( Phone.SOFT_RIGHT );
		return page;
	}

	@Test
	public void theChosenModelSetsTheKeyLayoutAndTheHelpPages() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 0 );
		assertEquals( 1, phone.i( "phoneModel" ) );
		// On the first model's keypad 0 shoots; on the others it switches the goggles.
		assertEquals( 8192, phone.call( "mapKey", 48 ) );
		int padPage[] = firstHelpPage( phone );

		phone.press( Phone.DOWN, 3 );	// Options
		phone.press( Phone.SELECT );
		phone.press( Phone.DOWN, 2 );	// Phone
		phone.press( Phone.SELECT );
		assertEquals( 5, phone.i( "menuState" ) );
		phone.choosePhone( 5 );
		assertEquals( 6, phone.i( "phoneModel" ) );
		assertEquals( 262144, phone.call( "mapKey", 48 ) );
		phone.press( Phone.SOFT_LEFT );	// back to the main menu
		assertEquals( 0, phone.i( "menuState" ) );
		assertFalse( Arrays.equals( padPage, firstHelpPage( phone ) ) );
	}
}
