import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovingTest
{
	/** Mission 1 without hint pop-ups: its feet lines are world y 119 (lower) and 55 (upper). */
	private static Phone mission() throws Exception
	{
		Phone phone = Phone.playing();
		phone.set( "hintsOn", false );
		return phone;
	}

	@Test
	public void walkRunJumpCrouchHideClimbAndRide() throws Exception
	{
		Phone phone = mission();
		phone.place( 100, 119 );
		phone.hold( Phone.RIGHT );
		phone.frames( 3 );
		assertEquals( 1, phone.agent( "state" ) );
		phone.release( Phone.RIGHT );
		phone.frames( 8 );
		assertEquals( 0, phone.agent( "state" ) );
		assertTrue( phone.agent( "x" ) > 100 << 8 );

		// Running: a second tap within half a second, 4 pixels a frame.
		phone.press( Phone.RIGHT );
		phone.hold( Phone.RIGHT );
		phone.frames( 2 );
		assertEquals( 2, phone.agent( "state" ) );
		int x = phone.agent( "x" );
		phone.frames( 2 );
		assertTrue( phone.agent( "x" ) - x >= 4 << 8 );
		phone.release( Phone.RIGHT );

		phone.place( 200, 119 );
		phone.press( Phone.UP );
		phone.frames( 3 );
		assertEquals( 10, phone.agent( "state" ) );
		assertTrue( phone.agent( "y" ) < 119 << 8 );
		phone.frames( 25 );
		assertEquals( 119 << 8, phone.agent( "y" ) );

		phone.hold( Phone.DOWN );
		phone.frames( 4 );
		phone.release( Phone.DOWN );
		assertEquals( 1, phone.agent( "stateFlags" ) & 1 );
		phone.press( Phone.UP );
		phone.frames( 4 );
		assertEquals( 0, phone.agent( "stateFlags" ) & 1 );

		// The niche spans x 120..135 on the lower floor.
		phone.place( 128, 119 );
		phone.press( Phone.UP );
		assertEquals( 13, phone.agent( "state" ) );
		phone.press( Phone.RIGHT );
		assertTrue( phone.agent( "state" ) != 13 );

		// The ladder (x 640..647) leads up to the upper floor.
		phone.place( 644, 119 );
		phone.hold( Phone.UP );
		phone.until( "the top of the ladder", () -> phone.agent( "y" ) == 55 << 8, 80 );
		phone.release( Phone.UP );

		// The lift (x 688..711) rides up when the agent stands still on it.
		phone.place( 700, 119 );
		phone.until( "the lift's top stop", () -> phone.agent( "y" ) == 55 << 8, 80 );
	}

	@Test
	public void aFallSpeedsUpByThreePixelsAFrame() throws Exception
	{
		Phone phone = mission();
		phone.place( 180, 119 );
		Phone.put( phone.agent(), "y", 80 << 8 );	// in the air over the lower floor
		// Each fall speed lasts a frame (50 ms): read it as often as the game's thread lets us.
		int slow = 0;
		long end = System.currentTimeMillis() + 3000;
		while( phone.agent( "y" ) < 119 << 8 && System.currentTimeMillis() < end )
		{
			int dy = phone.agent( "dy" );
			assertEquals( 0, dy % ( 3 << 8 ) );
			if( dy > 0 && dy < 12 << 8 )
				slow++;
			Thread.yield();
		}
		// 3, 6 or 9 pixels a frame are seen on the way down, not 12 at once.
		assertTrue( slow > 0 );
	}

	@Test
	public void theAgentStepsOffTheLadderToTheRightAtItsFoot() throws Exception
	{
		Phone phone = mission();
		phone.place( 644, 119 );
		phone.hold( Phone.UP );
		phone.until( "the climb", () -> phone.agent( "state" ) == 14, 20 );
		phone.release( Phone.UP );
		int x = phone.agent( "x" );
		assertTrue( phone.agent( "y" ) > 113 << 8 );
		phone.press( Phone.RIGHT );
		assertTrue( phone.agent( "state" ) != 14 );
		assertTrue( phone.agent( "x" ) >= x + ( 6 << 8 ) );
	}
}
