/*
 * Exercises mission 1's level. A guard, the laser and a camera each raise the alarm, read from
 * GameObject's alertLevel. The hint zone, the health pickup, a door's terminal, the retinal
 * scanner and the goggles key each act as their screens, alert texts and fields show. Each test
 * starts a fresh mission with hint pop-ups on or off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest
{
	private static Phone mission( boolean hints ) throws Exception
	{
		Phone phone = Phone.playing();
		phone.set( "hintsOn", hints );
		return phone;
	}

	private static String alertText( Phone phone )
	{
		// The latest alert sits one below alertIndex: an index of 1 reads the first text.
		return ( ( String[] )phone.get( "alertTexts" ) )[ phone.i( "alertIndex" ) - 1 ];
	}

	@Test
	public void aGuardWhoSpotsTheAgentRaisesTheAlarm() throws Exception
	{
		Phone phone = mission( false );
		Object guard = phone.object( 458754 );
		// The agent stands 40 pixels to the guard's right on the lower floor. The alarm may take
		// up to 300 frames to come.
		phone.place( Phone.in( guard, "x" ) / 256 + 40, 119 );
		Phone.put( phone.agent(), "flags", phone.agent( "flags" ) | 0x1000000 );	// facing it
		phone.until( "the alarm", () -> phone.alarm() > 0, 300 );
		// The fourth stats entry reads 1 after this single alarm.
		assertEquals( 1, ( ( int[] )phone.get( "stats" ) )[ 3 ] );
	}

	@Test
	public void theLaserRaisesTheAlarm() throws Exception
	{
		Phone phone = mission( false );
		// Standing at x 516 on the lower floor is enough to start the alarm within 80 frames.
		phone.place( 516, 119 );
		phone.until( "the alarm", () -> phone.alarm() > 0, 80 );
	}

	@Test
	public void theCameraSpotsTheAgentCloseBelowOnItsRight() throws Exception
	{
		Phone phone = mission( false );
		Object camera = phone.object( 9 );	// at x 468, y 72, looking right on frame 2
		phone.place( 420, 119 );
		phone.until( "the camera to look right", () -> Phone.in( camera, "frameIndex" ) == 2, 200 );
		// Standing on the floor at x 420 is not seen, so no alarm has started yet.
		assertEquals( 0, phone.alarm() );
		// In the air, its box (x 469..477) right of the camera: inside the near box, short of the far one.
		Phone.put( phone.agent(), "x", 473 << 8 );
		Phone.put( phone.agent(), "y", 100 << 8 );
		// Three frames let the camera check the agent's new position.
		phone.frames( 3 );
		assertTrue( phone.alarm() > 0 );
	}

	@Test
	public void terminalScannerPickupHintAndGoggles() throws Exception
	{
		Phone phone = mission( true );
		phone.place( 50, 119 );	// the hint zone
		// Entering the zone with hints on switches at once to screen 18.
		assertEquals( 18, phone.i( "screen" ) );
		assertTrue( phone.is( "showingHint" ) );
		phone.frames( 10 );
		phone.press( Phone.SELECT );
		phone.until( "the hint to close", () -> phone.i( "screen" ) == 0, 20 );
		// Hints go off for the rest, so later zones do not stop play with a pop-up.
		phone.set( "hintsOn", false );

		// The health pickup stays while health is full and refills it once it is not.
		phone.place( 76, 119 );
		Object health = phone.object( 18 );
		assertEquals( 76 << 8, Phone.in( health, "x" ) );
		// Health drops to 1, so the pickup at the agent's feet refills it to 3 within two frames.
		// The first kind-18 object is then no longer this one.
		Phone.put( phone.agent(), "timer", 1 );
		phone.frames( 2 );
		assertEquals( 3, phone.agent( "timer" ) );
		assertEquals( "FULL HEALTH", alertText( phone ) );
		assertFalse( phone.object( 18 ) == health );

		Object door = phone.object( 131078 );	// door 1, closed
		assertEquals( 0, Phone.in( door, "frameIndex" ) );
		phone.place( 364, 119 );	// its terminal
		phone.press( Phone.SELECT );
		// The door is open once frameIndex reaches 7.
		phone.until( "the door to open", () -> Phone.in( door, "frameIndex" ) == 7, 40 );

		phone.place( 252, 55 );	// the retinal scanner upstairs
		phone.press( Phone.SELECT );
		// Without an officer, the scanner only shows an alert.
		assertEquals( "OFFICER NEEDED!", alertText( phone ) );

		assertFalse( phone.is( "gogglesOn" ) );
		// On the default key layout, key 0 switches the goggles, and a second press switches them
		// off.
		phone.press( '0' );
		assertTrue( phone.is( "gogglesOn" ) );
		phone.frames( 8 );
		phone.press( '0' );
		assertFalse( phone.is( "gogglesOn" ) );
	}
}
