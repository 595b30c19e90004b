/*
 * Follows New Game from the main menu. With nothing unlocked it goes straight to mission 1's intro
 * (screen 3) and briefing (screen 9). With more unlocked it first asks for a difficulty (menuState
 * 2) or a mission (menuState 4), and back from the mission chooser returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void newGameShowsTheIntroAndBriefingPagesThenPlay() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 5 );
		phone.press( Phone.SELECT );
		assertEquals( 3, phone.i( "screen" ) );
		phone.until( "the briefing", () -> phone.i( "screen" ) == 9, 100 );
		assertEquals( 1, phone.i( "missionNumber" ) );
		// The briefing has two pages: NEXT keeps screen 9, and START leaves it.
		phone.press( Phone.SOFT_RIGHT );	// NEXT
		assertEquals( 9, phone.i( "screen" ) );
		phone.press( Phone.SOFT_RIGHT );	// START
		// START begins a transition, so play is checked only once transitionTimer is 0.
		phone.idle();
		assertEquals( 0, phone.i( "screen" ) );
		// Mission 1 starts the agent at x 28 with its feet on the lower floor, in 8.8 fixed point.
		assertEquals( 28 << 8, phone.agent( "x" ) );
		assertEquals( 119 << 8, phone.agent( "y" ) );
		assertEquals( 0, phone.agent( "state" ) );
	}

	@Test
	public void unlockedDifficultyAndMissionsAreChosenFirst() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 5 );
		// One harder difficulty and three missions on it are unlocked, so both choices are shown.
		phone.set( "maxDifficulty", 1 );
		( ( int[] )phone.get( "maxMissions" ) )[ 1 ] = 3;
		phone.press( Phone.SELECT );
		assertEquals( 2, phone.i( "menuState" ) );
		phone.press( Phone.DOWN );	// Veteran
		phone.press( Phone.SELECT );
		assertEquals( 1, phone.i( "selectedDifficulty" ) );
		assertEquals( 4, phone.i( "menuState" ) );
		// The chooser opens on the highest unlocked mission. Up wraps past 3 to 1, and two downs
		// go 1, 3, 2.
		assertEquals( 3, phone.i( "selectedMission" ) );
		phone.press( Phone.UP );
		assertEquals( 1, phone.i( "selectedMission" ) );
		phone.press( Phone.DOWN );
		phone.press( Phone.DOWN );
		assertEquals( 2, phone.i( "selectedMission" ) );
		phone.enterMission();
		assertEquals( 2, phone.i( "missionNumber" ) );
		assertEquals( 0, phone.i( "screen" ) );
		// mapWidth 24 is what mission 2 loads here, as mission 3 does in ContinueTest.
		assertEquals( 24, phone.i( "mapWidth" ) );
	}

	@Test
	public void backFromTheMissionChooserReturnsToTheMainMenu() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 5 );
		( ( int[] )phone.get( "maxMissions" ) )[ 0 ] = 2;
		// With a second mission unlocked on the only difficulty, New Game skips the difficulty
		// step and opens the mission chooser.
		phone.press( Phone.SELECT );
		assertEquals( 4, phone.i( "menuState" ) );
		phone.press( Phone.SOFT_LEFT );
		assertEquals( 0, phone.i( "menuState" ) );
		assertTrue( phone.i( "screen" ) == 4 );
	}
}
