/*
 * Checks the weapons. The pistol downs a guard in at most a dozen shots, and each shot it fires
 * lowers params[6]. In mission 6, key 7 selects the grenade and then the sniper rifle, whose scope
 * finds and hits the turret.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightingTest
{
	@Test
	public void pistolShotsDownAGuard() throws Exception
	{
		Phone phone = Phone.playing();
		phone.set( "hintsOn", false );
		Object guard = phone.object( 458754 );
		phone.place( Phone.in( guard, "x" ) / 256 - 30, 119 );
		phone.shootDown( guard );
		assertEquals( 30, Phone.in( guard, "state" ) );
		int stats[] = ( int[] )phone.get( "stats" );
		assertEquals( 1, stats[ 1 ] );
		assertTrue( stats[ 0 ] >= 2 );
		// params[6] starts at 12 and falls by one per shot counted in stats[0]: after 3 shots it
		// must read 9.
		assertEquals( 12 - stats[ 0 ], ( ( int[] )Phone.of( phone.agent(), "params" ) )[ 6 ] );
	}

	@Test
	public void missionSixThrowsTheGrenadeAndFiresTheSniperRifle() throws Exception
	{
		Phone phone = Phone.continuing( 6, 0 );
		phone.set( "hintsOn", false );
		int params[] = ( int[] )Phone.of( phone.agent(), "params" );
		assertEquals( 7, params[ 5 ] );

		phone.place( 180, 119 );
		// Each press of key 7 moves the selection in params[4] on: first to 2 here, later to 4.
		phone.press( '7' );
		assertEquals( 2, params[ 4 ] );
		phone.press( Phone.SELECT );
		// Kind 17 shows up once the grenade is thrown, and one shot is then counted.
		phone.until( "the throw", () -> phone.object( 17 ) != null, 40 );
		assertEquals( 3, params[ 7 ] );
		assertEquals( 1, ( ( int[] )phone.get( "stats" ) )[ 0 ] );

		// The turret stands at x 371 on the upper floor; the scope opens 12 pixels ahead.
		Object turret = phone.object( 196613 );
		assertNotNull( turret );
		// 359 is the turret's 371 minus the 12 pixels, so the scope lands on it.
		phone.place( 359, 55 );
		phone.press( '7' );
		assertEquals( 4, params[ 4 ] );
		assertTrue( phone.is( "aiming" ) );
		assertTrue( phone.is( "targetFound" ) );
		phone.press( Phone.SELECT );
		assertEquals( 5, params[ 8 ] );
		// A hit leaves the turret's timer at or below 0.
		assertTrue( Phone.in( turret, "timer" ) <= 0 );
	}
}
