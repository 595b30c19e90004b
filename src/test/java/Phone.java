import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.app.Headless;

/**
 * Starts cMIDlet in MicroEmulator without a window, as the README's start command does with one,
 * and drives it as the device does: key codes through the canvas's key handlers, frames run by the
 * game's own thread. The game's classes live in the emulator's MIDlet class loader, so their state
 * is read by name. Each test class runs in a JVM of its own (see pom.xml), with the record store
 * in a fresh folder that outlives a restart of the MIDlet.
 */
final class Phone
{
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static
	{
		try
		{
			System.setProperty( "java.awt.headless", "true" );
			System.setProperty( "user.home", Files.createTempDirectory( "phone" ).toString() );
		}
		catch( Exception e )
		{
			throw new IllegalStateException( e );
		}
	}

	private static Phone current;

	final ClassLoader loader;
	final Object midlet;
	final Object engine;

	private Phone() throws Exception
	{
		Headless.main( new String[] { "--quiet", "--rms", "file", "--propertiesjad", new File( "game.jad" ).getAbsolutePath(), "--appclasspath", new File( "target/classes" ).getAbsolutePath(), "cMIDlet" } );
		midlet = MIDletBridge.getCurrentMIDlet();
		loader = midlet.getClass().getClassLoader();
		engine = get( "cMIDlet", "engine" );
	}

	/** Starts the MIDlet on an empty record store. */
	static Phone start() throws Exception
	{
		if( current != null )
			current.quit();
		File rms[] = new File( System.getProperty( "user.home" ), ".microemulator" ).listFiles();
		for( int k = 0; rms != null && k < rms.length; k++ )
			if( rms[ k ].getName().startsWith( "suite-" ) )
				delete( rms[ k ] );
		return restart();
	}

	private static void delete( File file )
	{
		File files[] = file.listFiles();
		for( int k = 0; files != null && k < files.length; k++ )
			delete( files[ k ] );
		file.delete();
	}

	/**
	 * Starts the MIDlet, keeping the record store of the one before, and waits for the splash and
	 * the loading screen to pass.
	 */
	static Phone restart() throws Exception
	{
		if( current != null )
			current.quit();
		Phone phone = current = new Phone();
		phone.until( "the menu after loading", () -> phone.i( "screen" ) == 4, 400 );
		phone.idle();
		return phone;
	}

	/** From the phone-model menu: picks entry index (0 is the first model, 5 "I don't know/Other"). */
	void choosePhone( int index ) throws Exception
	{
		press( DOWN, index );
		press( SELECT );
	}

	/** From the main menu's New Game or Continue: through the mission intro and briefing into play. */
	void enterMission() throws Exception
	{
		press( SELECT );
		until( "the briefing", () -> i( "screen" ) == 9, 100 );
		while( i( "screen" ) == 9 )
			press( SELECT );
		idle();
	}

	/** A fresh start with the default key layout, in mission 1's play. */
	static Phone playing() throws Exception
	{
		Phone phone = start();
		phone.choosePhone( 5 );
		phone.enterMission();
		return phone;
	}

	/** A fresh start with the default key layout, through Continue into a mission on a difficulty. */
	static Phone continuing( int mission, int difficulty ) throws Exception
	{
		Phone phone = start();
		phone.choosePhone( 5 );
		phone.set( "missionNumber", mission );
		phone.set( "selectedDifficulty", difficulty );
		phone.set( "maxDifficulty", difficulty );
		phone.press( DOWN );	// Continue
		phone.enterMission();
		return phone;
	}

	/** Fires the selected weapon until a guard is down (state 30), a dozen shots at most. */
	void shootDown( Object guard ) throws Exception
	{
		for( int k = 0; k < 12 && in( guard, "state" ) != 30; k++ )
			press( SELECT );
	}

	/** Ends the game's loop, as its Exit does, and waits for the MIDlet to be destroyed. */
	void quit() throws Exception
	{
		if( i( "screen" ) != -1 )
			set( "screen", -1 );
		until( "the MIDlet to be destroyed", this::destroyed, 100 );
	}

	boolean destroyed()
	{
		return MIDletBridge.getCurrentMIDlet() != midlet;
	}

	// ---------------------------------------------------------------- the game's state

	Object get( String className, String field ) throws Exception
	{
		return field( Class.forName( className, true, loader ), field ).get( null );
	}

	void set( String className, String field, Object value ) throws Exception
	{
		field( Class.forName( className, true, loader ), field ).set( null, value );
	}

	/** A field of GameEngine. */
	Object get( String field )
	{
		try
		{
			return get( "GameEngine", field );
		}
		catch( Exception e )
		{
			throw new IllegalStateException( e );
		}
	}

	int i( String field )
	{
		return ( ( Number )get( field ) ).intValue();
	}

	boolean is( String field )
	{
		return ( Boolean )get( field );
	}

	void set( String field, Object value ) throws Exception
	{
		set( "GameEngine", field, value );
	}

	/** A field of one of the game's objects. */
	static Object of( Object object, String field )
	{
		try
		{
			return field( object.getClass(), field ).get( object );
		}
		catch( Exception e )
		{
			throw new IllegalStateException( e );
		}
	}

	static int in( Object object, String field )
	{
		return ( ( Number )of( object, field ) ).intValue();
	}

	static void put( Object object, String field, Object value ) throws Exception
	{
		field( object.getClass(), field ).set( object, value );
	}

	/** Puts the agent with its feet at a world point and lets the view follow it. */
	void place( int x, int feetY ) throws Exception
	{
		put( agent(), "x", x << 8 );
		put( agent(), "y", feetY << 8 );
		frames( 12 );
	}

	/** The first of the mission's objects of a kind, or null. */
	Object object( int kind )
	{
		Object objects[] = ( Object[] )get( "objects" );
		for( int k = 0; k < i( "objectCount" ); k++ )
			if( in( objects[ k ], "kind" ) == kind )
				return objects[ k ];
		return null;
	}

	Object agent()
	{
		return get( "agent" );
	}

	int agent( String field )
	{
		return in( agent(), field );
	}

	/** The alarm's countdown, 0 when no alarm runs. */
	int alarm()
	{
		try
		{
			return ( ( Number )get( "GameObject", "alertLevel" ) ).intValue();
		}
		catch( Exception e )
		{
			throw new IllegalStateException( e );
		}
	}

	private static Field field( Class<?> type, String name ) throws Exception
	{
		Field field = type.getDeclaredField( name );
		field.setAccessible( true );
		return field;
	}

	Object call( String method, Object... args ) throws Exception
	{
		for( Method m : Class.forName( "GameEngine", true, loader ).getDeclaredMethods() )
			if( m.getName().equals( method ) && m.getParameterCount() == args.length )
			{
				m.setAccessible( true );
				return m.invoke( engine, args );
			}
		throw new NoSuchMethodException( method );
	}

	/** The pixels the device's screen shows. */
	int[] screen()
	{
		BufferedImage image = ( BufferedImage )( ( J2SEMutableImage )DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() ).getImage();
		return image.getRGB( 0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth() );
	}

	// ---------------------------------------------------------------- keys and frames

	/** Lets n frames run, or fewer if the game's loop ends. */
	void frames( int n )
	{
		int start = i( "tickCount" );
		until( n + " frames", () -> i( "tickCount" ) - start >= n || i( "screen" ) == -1, n + 100 );
	}

	/** Waits until the game takes keys again. */
	void idle()
	{
		until( "keys to be taken", () -> i( "transitionTimer" ) == 0, 100 );
		frames( 1 );
	}

	void until( String what, BooleanSupplier condition, int maxFrames )
	{
		long end = System.currentTimeMillis() + maxFrames * 160L + 2000;
		while( !condition.getAsBoolean() )
		{
			if( System.currentTimeMillis() > end )
				throw new AssertionError( "timed out waiting for " + what );
			try
			{
				Thread.sleep( 5 );
			}
			catch( InterruptedException e )
			{
				throw new IllegalStateException( e );
			}
		}
	}

	void hold( int keyCode ) throws Exception
	{
		call( "keyPressed", keyCode );
	}

	void release( int keyCode ) throws Exception
	{
		call( "keyReleased", keyCode );
		frames( 1 );
	}

	/** Presses and releases a key, once the game takes keys, and lets the game see it. */
	void press( int keyCode ) throws Exception
	{
		idle();
		hold( keyCode );
		frames( 2 );
		release( keyCode );
		frames( 1 );
	}

	void press( int keyCode, int times ) throws Exception
	{
		for( int k = 0; k < times; k++ )
			press( keyCode );
	}
}
