/*
 * Covers two ways mission 1 fails: the agent dies on a mine, or the officer is shot. Each test
 * waits for missionFailed to rise and then fall again as the mission restarts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FailingTest
{
	@Test
	public void deathFailsTheMissionAndRestartsAtTheLastCheckpoint() throws Exception
	{
		Phone phone = Phone.playing();
		phone.set( "hintsOn", false );
		phone.place( 200, 55 );	// checkpoint 3, which respawns at x 196
		phone.place( 148, 55 );	// on the mine
		phone.until( "the agent's death", () -> phone.is( "missionFailed" ), 60 );
		assertEquals( 17, phone.agent( "state" ) );
		phone.until( "the restart", () -> !phone.is( "missionFailed" ), 150 );
		phone.frames( 2 );	// the restart frame has ended
		// The fifth stats entry reads 1 after this one death.
		assertEquals( 1, ( ( int[] )phone.get( "stats" ) )[ 4 ] );
		// Positions are 8.8 fixed point, so world x 196 is 196 << 8 = 50176.
		assertEquals( 196 << 8, phone.agent( "x" ) );
		assertEquals( 55 << 8, phone.agent( "y" ) );
		// The agent's timer is back at 3, the value the health pickup in LevelTest also restores.
		assertEquals( 3, phone.agent( "timer" ) );
	}

	@Test
	public void killingTheOfficerFailsTheMission() throws Exception
	{
		Phone phone = Phone.playing();
		phone.set( "hintsOn", false );
		// The officer is placed 30 pixels to the right of the agent, on the upper floor where the
		// feet are at y 55.
		Object officer = phone.object( 458756 );
		phone.place( Phone.in( officer, "x" ) / 256 - 30, 55 );
		phone.shootDown( officer );
		assertEquals( 30, Phone.in( officer, "state" ) );
		assertTrue( phone.is( "vipKilled" ) );
		phone.until( "the mission to fail", () -> phone.is( "missionFailed" ), 30 );
		phone.until( "the restart", () -> !phone.is( "missionFailed" ), 150 );
		// The restart clears the flag again.
		assertFalse( phone.is( "vipKilled" ) );
	}
}
