/*
 * Sets a saved mission and its unlock count, restarts on the same record store, and checks that
 * the menu offers Continue, which enters mission 3.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest
{
	@Test
	public void continueStartsTheSavedMission() throws Exception
	{
		Phone phone = Phone.start();
		phone.choosePhone( 5 );
		phone.set( "missionNumber", 3 );
		( ( int[] )phone.get( "maxMissions" ) )[ 0 ] = 3;
		Phone again = Phone.restart();
		assertEquals( 1, again.i( "cursor" ) );	// the menu opens on Continue
		again.enterMission();
		assertEquals( 3, again.i( "missionNumber" ) );
		assertEquals( 0, again.i( "screen" ) );
		assertEquals( 24, again.i( "mapWidth" ) );
	}
}
