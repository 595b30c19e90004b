/*
 * Checks that pauseApp stops the redraws, seen as a screenTick unchanged over five frames, and
 * that startApp starts them again. Exit from the main menu destroys the MIDlet, and the phone
 * model and sound setting come back after a restart.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void pauseAppAndStartAppSuspendAndResumeDrawing() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 5 );
		Method pause = phone.midlet.getClass().getMethod( "pauseApp" );
		Method start = phone.midlet.getClass().getMethod( "startApp" );
		pause.invoke( phone.midlet );
		int drawn = phone.i( "screenTick" );
		phone.frames( 5 );
		assertEquals( drawn, phone.i( "screenTick" ) );
		start.invoke( phone.midlet );
		phone.frames( 5 );
		assertEquals( true, phone.i( "screenTick" ) > drawn );
	}

	@Test
	public void exitSavesProgressAndDestroysTheMidlet() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 2 );
		phone.set( "soundOn", false );
		phone.press( Phone.SOFT_LEFT );
		phone.until( "the MIDlet to be destroyed", phone::destroyed, 20 );
		Phone again = Phone.restart();
		// Entry index 2 was chosen, and the model is stored one above its index.
		assertEquals( 3, again.i( "phoneModel" ) );
		assertEquals( false, again.is( "soundOn" ) );
	}
}
