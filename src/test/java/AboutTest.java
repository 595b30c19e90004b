/*
 * Checks that the About entry, reached by wrapping the main menu cursor upward, opens screen 6,
 * keeps changing its picture over frames, and goes back to the main menu on the right soft key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class AboutTest
{
	@Test
	public void theCreditsScrollAndShowTheDescriptorsVersion() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 5 );
		assertEquals( "1.0.0", phone.get( "versionName" ) );
		phone.press( Phone.UP );	// About, by wrapping
		phone.press( Phone.SELECT );
		assertEquals( 6, phone.i( "screen" ) );
		phone.frames( 20 );
		// Two screenshots taken 20 frames apart must differ, which shows the credits move without
		// reading their text.
		int before[] = phone.screen();
		phone.frames( 20 );
		assertFalse( Arrays.equals( before, phone.screen() ) );
		phone.press( Phone.SOFT_RIGHT );
		assertEquals( 4, phone.i( "screen" ) );
		assertEquals( 0, phone.i( "menuState" ) );
	}
}
