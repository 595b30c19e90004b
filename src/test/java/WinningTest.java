/*
 * Checks that reaching the exit zone ends a mission. Mission 1 moves missionNumber and its unlock
 * count to 2 and keeps them across a restart. Mission 6 on the first difficulty unlocks the second
 * and shows reward screen 17 before mission 1. On the second difficulty, mission 6 returns to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinningTest
{
	/** Enters the exit zone at the upper left and waits for the debriefing. */
	private static void reachTheExit( Phone phone ) throws Exception
	{
		phone.set( "hintsOn", false );
		phone.place( 30, 55 );
		// Entering the zone switches at once to screen 16, and the debriefing, screen 10, follows
		// within 80 frames.
		assertEquals( 16, phone.i( "screen" ) );
		phone.until( "the debriefing", () -> phone.i( "screen" ) == 10, 80 );
	}

	@Test
	public void theExitCompletesTheMissionAndUnlocksTheNext() throws Exception
	{
		Phone phone = Phone.playing();
		reachTheExit( phone );
		assertEquals( 2, phone.i( "missionNumber" ) );
		assertEquals( 2, ( ( int[] )phone.get( "maxMissions" ) )[ 0 ] );
		phone.press( Phone.SOFT_RIGHT );	// NEXT
		phone.until( "the next briefing", () -> phone.i( "screen" ) == 9, 100 );
		assertEquals( 2, phone.i( "missionNumber" ) );

		Phone again = Phone.restart();
		// With saved progress, the menu opens with the cursor on Continue, entry 1.
		assertEquals( 1, again.i( "cursor" ) );
		assertEquals( 2, again.i( "missionNumber" ) );
	}

	@Test
	public void missionSixOnRecruitUnlocksVeteranWithAReward() throws Exception
	{
		Phone phone = Phone.continuing( 6, 0 );
		reachTheExit( phone );
		assertEquals( 1, phone.i( "maxDifficulty" ) );
		assertEquals( 1, phone.i( "selectedDifficulty" ) );
		// Finishing mission 6 sets missionNumber back to 1 on the difficulty just unlocked.
		assertEquals( 1, phone.i( "missionNumber" ) );
		phone.press( Phone.SOFT_RIGHT );
		assertEquals( 17, phone.i( "screen" ) );
		phone.press( Phone.SOFT_RIGHT );	// CONTINUE
		phone.until( "mission 1's briefing", () -> phone.i( "screen" ) == 9, 100 );
	}

	@Test
	public void missionSixOnVeteranReturnsToTheMenu() throws Exception
	{
		Phone phone = Phone.continuing( 6, 1 );
		reachTheExit( phone );
		assertEquals( 1, phone.i( "maxDifficulty" ) );
		phone.press( Phone.SOFT_RIGHT );
		assertEquals( 4, phone.i( "screen" ) );
		assertEquals( 0, phone.i( "menuState" ) );
	}
}
