import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the game's resource files "/i", "/d", "/s0", "/s1", "/s2" and "/l" into the folder given
 * as its argument (the build runs it with target/classes). Its tables are the data's source: flat
 * placeholder boxes, a font rendered from a system font, silent tones, simple made-up maps, level
 * scripts and texts.
 *
 * Usage: java tools/ResourceGenerator.java OUTPUT_DIR
 */
public class ResourceGenerator
{
	/** "No cue" in an animation record. */
	static final int N = 255;

	public static void main( String args[] ) throws IOException
	{
		File dir = new File( args[ 0 ] );
		dir.mkdirs();
		write( dir, "i", images() );
		write( dir, "d", data() );
		write( dir, "s0", archive( tiles(), strips( 0xF126 ), strips( 0xF262 ), scope(), weaponIcons() ) );
		write( dir, "s1", archive( agent() ) );
		write( dir, "s2", archive( registry() ) );
		write( dir, "l", levels() );
	}

	static void write( File dir, String name, byte data[] ) throws IOException
	{
		try( FileOutputStream out = new FileOutputStream( new File( dir, name ) ) )
		{
			out.write( data );
		}
	}

	/** u16 count with the sentinel, u32 offsets from the first data byte, then the chunks in order. */
	static byte[] archive( byte[]... chunks )
	{
		Bytes out = new Bytes();
		out.u16( chunks.length + 1 );
		int offset = 0;
		for( byte chunk[] : chunks )
		{
			out.u32( offset );
			offset += chunk.length;
		}
		out.u32( offset );
		for( byte chunk[] : chunks )
			out.add( chunk );
		return out.toArray();
	}

	// ---------------------------------------------------------------- "/i": six PNGs of fixed length

	static byte[] images() throws IOException
	{
		Bytes out = new Bytes();
		// 0: loading strip, a thin frame
		out.add( png( 140, 12, new int[] { 0x000000, 0xFFFFFF }, ( x, y ) -> x == 0 || y == 0 || x == 139 || y == 11 ? 1 : 0, 240 ) );
		// 1: splash, a box in a box
		out.add( png( 64, 32, new int[] { 0xFFFFFF, 0x203040 }, ( x, y ) -> ( x < 4 || y < 4 || x > 59 || y > 27 ) || ( x > 15 && x < 48 && y > 11 && y < 20 ) ? 1 : 0, 363 ) );
		// 2: about-page picture, a plain bar
		out.add( png( 96, 16, new int[] { 0x000000, 0x4060A0 }, ( x, y ) -> y > 3 && y < 12 ? 1 : 0, 1320 ) );
		// 3: the visibility meter, four 20x18 bands from dark to bright
		out.add( png( 20, 72, new int[] { 0x202020, 0x505050, 0x909090, 0xE0E0E0 }, ( x, y ) -> y / 18, 1064 ) );
		// 4 and 5: the sniper reticle's top and bottom lines
		out.add( png( 160, 8, new int[] { 0x000000, 0xFFFFFF }, ( x, y ) -> y == 7 ? 1 : 0, 111 ) );
		out.add( png( 160, 8, new int[] { 0x000000, 0xFFFFFF }, ( x, y ) -> y == 0 ? 1 : 0, 111 ) );
		return out.toArray();
	}

	interface Pixels
	{
		int at( int x, int y );
	}

	/** An indexed PNG padded with a tEXt comment to exactly length bytes. */
	static byte[] png( int w, int h, int rgb[], Pixels pixels, int length ) throws IOException
	{
		int depth = rgb.length <= 2 ? 1 : rgb.length <= 4 ? 2 : 8;
		Bytes raw = new Bytes();
		for( int y = 0; y < h; y++ )
		{
			raw.u8( 0 );
			int acc = 0, bits = 0;
			for( int x = 0; x < w; x++ )
			{
				acc = ( acc << depth ) | pixels.at( x, y );
				bits += depth;
				if( bits == 8 )
				{
					raw.u8( acc );
					acc = bits = 0;
				}
			}
			if( bits > 0 )
				raw.u8( acc << ( 8 - bits ) );
		}
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		try( DeflaterOutputStream z = new DeflaterOutputStream( deflated ) )
		{
			z.write( raw.toArray() );
		}
		Bytes head = new Bytes().be32( w ).be32( h ).u8( depth ).u8( 3 ).u8( 0 ).u8( 0 ).u8( 0 );
		Bytes palette = new Bytes();
		for( int c : rgb )
			palette.u8( c >> 16 ).u8( c >> 8 ).u8( c );
		Bytes out = new Bytes();
		out.add( new byte[] { ( byte )0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' } );
		chunk( out, "IHDR", head.toArray() );
		chunk( out, "PLTE", palette.toArray() );
		chunk( out, "IDAT", deflated.toByteArray() );
		int gap = length - out.size() - 12;
		if( gap != 0 )
		{
			if( gap < 20 )
				throw new IllegalStateException( "PNG of " + w + "x" + h + " does not fit in " + length + " bytes" );
			Bytes text = new Bytes().add( "Comment".getBytes( "US-ASCII" ) ).u8( 0 );
			while( text.size() < gap - 12 )
				text.u8( ' ' );
			chunk( out, "tEXt", text.toArray() );
		}
		chunk( out, "IEND", new byte[ 0 ] );
		return out.toArray();
	}

	static void chunk( Bytes out, String type, byte data[] ) throws IOException
	{
		byte name[] = type.getBytes( "US-ASCII" );
		CRC32 crc = new CRC32();
		crc.update( name );
		crc.update( data );
		out.be32( data.length ).add( name ).add( data ).be32( ( int )crc.getValue() );
	}

	// ---------------------------------------------------------------- "/d": font, cell types, tones

	static byte[] data()
	{
		byte chunks[][] = new byte[ 28 ][];
		chunks[ 0 ] = font();
		// Cell type of each tile id: background, solid, left edge, right edge, pipe, ladder,
		// ladder top, niche, background variant.
		chunks[ 1 ] = new byte[] { 0, 8, 10, 12, 11, 14, 15, 6, 0 };
		// 26 silent tones, one byte each.
		for( int i = 2; i < 28; i++ )
			chunks[ i ] = new byte[ 1 ];
		return archive( chunks );
	}

	/**
	 * 96 glyphs for characters 32..127, rendered from the system's sans-serif font: 8 row bytes
	 * each (bit c is column c from the left), then 96 widths and 96 heights.
	 */
	static byte[] font()
	{
		byte out[] = new byte[ 960 ];
		Font font = new Font( Font.SANS_SERIF, Font.PLAIN, 8 );
		for( int g = 0; g < 96; g++ )
		{
			BufferedImage image = new BufferedImage( 12, 12, BufferedImage.TYPE_INT_RGB );
			Graphics2D graphics = image.createGraphics();
			graphics.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF );
			graphics.setFont( font );
			graphics.setColor( Color.WHITE );
			graphics.drawString( String.valueOf( ( char )( g + 32 ) ), 1, 7 );
			int left = 12, right = -1;
			for( int x = 0; x < 12; x++ )
				for( int y = 1; y < 8; y++ )
					if( ( image.getRGB( x, y ) & 0xFF ) > 127 )
					{
						left = Math.min( left, x );
						right = Math.max( right, x );
					}
			int width = right < 0 ? 1 : Math.min( 8, right - left + 1 );
			for( int row = 0; row < 7 && right >= 0; row++ )
				for( int c = 0; c < width; c++ )
					if( ( image.getRGB( left + c, row + 1 ) & 0xFF ) > 127 )
						out[ g * 8 + row ] |= 1 << c;
			out[ 768 + g ] = ( byte )width;
			out[ 864 + g ] = 7;
		}
		return out;
	}

	// ---------------------------------------------------------------- sprites

	/** A sprite in the RLE format 9985: palettes, frames, animation records and phases. */
	static final class Sprite
	{
		final List<int[]> palettes = new ArrayList<>();
		final List<int[]> frames = new ArrayList<>();
		final List<byte[]> pixels = new ArrayList<>();
		final List<int[]> records = new ArrayList<>();
		final List<int[]> phases = new ArrayList<>();

		/** Colours in ARGB4444; index 0 of every palette is transparent. */
		Sprite palette( int... colors )
		{
			palettes.add( colors );
			return this;
		}

		Sprite frame( int w, int h, int ax, int ay, Pixels p )
		{
			frames.add( new int[] { w, h, ax, ay } );
			Bytes rle = new Bytes();
			int run = 0, last = -1;
			for( int i = 0; i <= w * h; i++ )
			{
				int c = i < w * h ? p.at( i % w, i / w ) : -1;
				if( c != last || run == 127 )
				{
					if( run > 0 )
						rle.u8( 128 + run ).u8( last );
					run = 0;
					last = c;
				}
				run++;
			}
			pixels.add( rle.toArray() );
			return this;
		}

		/** A flat box of colour 1 with an edge of colour 2. */
		Sprite box( int w, int h, int ax, int ay )
		{
			return frame( w, h, ax, ay, ( x, y ) -> x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 2 : 1 );
		}

		/** One phase: records of four values each (frame, delay, cue tick, cue value). */
		Sprite phase( int... values )
		{
			phases.add( new int[] { values.length / 4, records.size() } );
			for( int i = 0; i < values.length; i += 4 )
				records.add( new int[] { values[ i ], values[ i + 1 ], values[ i + 2 ], values[ i + 3 ] } );
			return this;
		}

		/** The same single held frame in each of count phases. */
		Sprite held( int count )
		{
			for( int i = 0; i < count; i++ )
				phase( 0, 0, N, 0 );
			return this;
		}

		byte[] bytes()
		{
			Bytes out = new Bytes().u16( 9985 ).u16( 0 ).u8( palettes.size() ).u8( palettes.get( 0 ).length );
			for( int palette[] : palettes )
				for( int c : palette )
					out.u16( c );
			out.u16( frames.size() );
			for( int f[] : frames )
				out.u8( f[ 0 ] ).u8( f[ 1 ] ).u8( f[ 2 ] ).u8( f[ 3 ] );
			for( byte p[] : pixels )
				out.u16( p.length ).add( p );
			out.u16( records.size() );
			for( int r[] : records )
				out.u8( r[ 0 ] ).u8( r[ 1 ] ).u8( r[ 2 ] ).u8( r[ 3 ] );
			out.u16( phases.size() );
			for( int q[] : phases )
				out.u16( q[ 0 ] ).u16( q[ 1 ] );
			return out.toArray();
		}
	}

	/** A sprite of one flat colour (with a darker edge). */
	static Sprite flat( int color )
	{
		return new Sprite().palette( 0x0000, color, ( color & 0xF000 ) | ( ( color & 0xEEE ) >> 1 ) );
	}

	// hud[0]: the 16x16 tiles, one per tile id
	static byte[] tiles()
	{
		Sprite s = new Sprite().palette( 0xF223, 0xF777, 0xFBBB, 0xFFE0, 0xF964, 0xFA85, 0xF000, 0xF334 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> 0 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> y == 0 ? 2 : 1 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> x < 3 && y < 4 ? 3 : y == 0 ? 2 : 1 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> x > 12 && y < 4 ? 3 : y == 0 ? 2 : 1 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> y > 1 && y < 5 ? 4 : 0 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> x == 2 || x == 3 || x == 12 || x == 13 || y % 4 == 1 && x > 3 && x < 12 ? 5 : 0 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> x == 2 || x == 3 || x == 12 || x == 13 ? 5 : y == 0 ? 2 : 1 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> 6 );
		s.frame( 16, 16, 0, 0, ( x, y ) -> 7 );
		return s.bytes();
	}

	// hud[1] and hud[2]: eight 176x26 background strips, shading down from the given colour
	static byte[] strips( int color )
	{
		int palette[] = new int[ 8 ];
		for( int i = 0; i < 8; i++ )
		{
			int r = ( color >> 8 ) & 0xF, g = ( color >> 4 ) & 0xF, b = color & 0xF;
			palette[ i ] = 0xF000 | ( r * ( 8 - i ) / 8 << 8 ) | ( g * ( 8 - i ) / 8 << 4 ) | ( b * ( 8 - i ) / 8 );
		}
		Sprite s = new Sprite().palette( palette );
		for( int i = 0; i < 8; i++ )
		{
			int shade = i;
			s.frame( 176, 26, 0, 0, ( x, y ) -> shade );
		}
		return s.bytes();
	}

	// hud[3]: the four quarters of a 96x96 scope (clear inside a circle, with a thin cross) and two target marks
	static byte[] scope()
	{
		Sprite s = new Sprite().palette( 0x0000, 0xF000, 0xFF00, 0xFFF0 );
		for( int q = 0; q < 4; q++ )
		{
			int cx = q % 2 == 0 ? 48 : 0, cy = q < 2 ? 48 : 0;
			s.frame( 48, 48, 0, 0, ( x, y ) -> {
				int dx = x - cx, dy = y - cy;
				return dx * dx + dy * dy >= 46 * 46 || dx == 0 || dy == 0 || dx == -1 || dy == -1 ? 1 : 0;
			} );
		}
		s.frame( 16, 16, 8, 8, ( x, y ) -> x == 0 || y == 0 || x == 15 || y == 15 ? 2 : 0 );
		s.frame( 16, 16, 8, 8, ( x, y ) -> x == 0 || y == 0 || x == 15 || y == 15 ? 3 : 0 );
		return s.bytes();
	}

	// hud[4]: pistol, grenade and sniper rifle icons
	static byte[] weaponIcons()
	{
		Sprite s = flat( 0xFCCC );
		s.box( 26, 10, 0, 0 ).box( 12, 10, 0, 0 ).box( 48, 10, 0, 0 );
		return s.bytes();
	}

	/** registry[0], the agent: 10 frames, 45 phases. */
	static byte[] agent()
	{
		Sprite s = flat( 0xF4C4 );
		s.box( 16, 44, 8, 44 );	// 0 stand
		s.box( 16, 28, 8, 28 );	// 1 crouch
		s.box( 16, 44, 8, 44 );	// 2 step
		s.box( 16, 44, 8, 44 );	// 3 airborne
		s.box( 16, 48, 8, 48 );	// 4 reach or hang
		s.box( 24, 44, 8, 44 );	// 5 gun out
		s.box( 24, 28, 8, 28 );	// 6 gun out, low
		s.box( 40, 12, 20, 12 );	// 7 lying
		s.box( 16, 44, 8, 44 );	// 8 ladder
		s.frame( 16, 44, 8, 44, ( x, y ) -> 2 );	// 9 hidden
		s.phase( 0, 0, N, 0 );	// 0 stand
		s.phase( 3, 4, N, 0, 0, 4, N, 0 );	// 1 blocked jump
		s.phase( 2, 3, 0, 0, 0, 3, 0, 0 );	// 2 walk
		s.phase( 2, 2, 0, 0, 0, 2, 0, 0 );	// 3 run
		s.phase( 1, 3, 0, 0, 1, 3, 0, 0 );	// 4 crawl
		s.phase( 1, 0, N, 0 );	// 5 crouched
		s.phase( 0, 2, N, 0, 5, 2, N, 0 );	// 6 raise gun
		s.phase( 5, 3, N, 0, 5, 3, N, 0 );	// 7 fire
		s.phase( 1, 2, N, 0, 6, 2, N, 0 );	// 8 raise gun low
		s.phase( 6, 3, N, 0, 6, 3, N, 0 );	// 9 fire low
		s.phase( 4, 4, N, 0 );	// 10 reach up
		s.phase( 4, 4, N, 0, 1, 4, N, 0 );	// 11 climb
		s.phase( 3, 2, 1, 0, 3, 2, 1, 0, 3, 2, 1, 1, 3, 2, 1, 4, 3, 2, 1, 2, 3, 2, 1, 3, 3, 2, 1, 3, 3, 2, 1, 10, 3, 2, N, 0 );	// 12 jump
		s.phase( 1, 4, N, 0 );	// 13 landing
		s.phase( 4, 0, N, 0 );	// 14 hanging
		s.phase( 0, 0, N, 0 );	// 15 unused
		s.phase( 4, 2, N, 0, 4, 2, N, 0, 4, 2, N, 0, 4, 2, N, 0 );	// 16 drop to an edge
		s.phase( 4, 4, N, 0 );	// 17 failed align
		s.phase( 1, 2, N, 0 );	// 18 stand/crouch
		s.phase( 0, 2, N, 0 );	// 19 turn
		s.phase( 1, 2, N, 0 );	// 20 turn low
		s.phase( 4, 3, 0, 0, 4, 3, 0, 0 );	// 21 move while hanging
		s.phase( 4, 0, N, 0 );	// 22 hanging rest
		s.phase( 3, 0, N, 0 );	// 23 falling
		s.phase( 4, 4, N, 0, 1, 4, N, 0 );	// 24 short climb
		s.phase( 9, 0, N, 0 );	// 25 hidden
		s.phase( 0, 4, N, 0, 5, 4, N, 0 );	// 26 using a switch
		s.phase( 7, 15, N, 0, 7, 15, N, 0 );	// 27 death
		s.phase( 3, 3, N, 0, 0, 3, N, 0 );	// 28 hurt
		s.phase( 8, 0, N, 0, 8, 0, N, 0 );	// 29 ladder
		s.phase( 4, 4, N, 0 );	// 30 off the ladder top
		s.phase( 1, 4, N, 0 );	// 31 onto the ladder from above
		s.phase( 4, 2, N, 0, 4, 2, N, 0, 4, 2, N, 0 );	// 32 edge grab
		s.phase( 0, 0, N, 0 );	// 33 unused
		s.phase( 4, 2, N, 0 );	// 34 turn while hanging
		s.phase( 5, 4, N, 0 );	// 35 grab in front
		s.phase( 5, 4, N, 0 );	// 36 grab from behind
		s.phase( 5, 0, N, 0 );	// 37 holding
		s.phase( 5, 3, N, 0, 0, 3, N, 0 );	// 38 holding, forward
		s.phase( 5, 3, N, 0, 0, 3, N, 0 );	// 39 holding, back
		s.phase( 5, 4, N, 0, 0, 4, N, 0 );	// 40 knock out
		s.phase( 0, 3, N, 0, 0, 3, N, 0, 5, 3, 0, 0, 5, 3, N, 0 );	// 41 throw
		s.phase( 1, 3, N, 0, 1, 3, N, 0, 6, 3, 0, 0, 6, 3, N, 0 );	// 42 throw low
		s.phase( 5, 0, N, 0 );	// 43 sniper aim
		s.phase( 5, 3, N, 0, 5, 3, N, 0 );	// 44 sniper shot
		return s.bytes();
	}

	/** registry[1..37]. */
	static byte[][] registry()
	{
		List<byte[]> out = new ArrayList<>();
		// 1: guards, one palette per kind
		Sprite guard = new Sprite().palette( 0x0000, 0xF44C, 0xF226 ).palette( 0x0000, 0xFC84, 0xF642 ).palette( 0x0000, 0xFC4C, 0xF626 );
		guard.box( 16, 44, 8, 44 ).box( 24, 44, 8, 44 ).box( 24, 32, 8, 32 ).box( 40, 12, 20, 12 ).box( 16, 40, 8, 40 );
		guard.phase( 0, 4, N, 0, 0, 4, N, 0 );	// 0 patrol
		guard.phase( 1, 3, N, 0, 1, 3, N, 0, 1, 3, 0, 0, 1, 3, N, 0, 1, 3, N, 0, 1, 3, N, 0 );	// 1 shoot
		guard.phase( 2, 3, N, 0, 2, 3, N, 0, 2, 3, 0, 0, 2, 3, N, 0, 2, 3, N, 0, 2, 3, N, 0 );	// 2 shoot low
		guard.phase( 0, 0, N, 0 );	// 3 wait
		guard.phase( 0, 30, N, 0 );	// 4 suspicious
		guard.phase( 1, 20, N, 0 );	// 5 lost the target
		guard.phase( 2, 6, N, 0 );	// 6 hurt low
		guard.phase( 3, 0, N, 0 );	// 7 down
		guard.phase( 0, 6, N, 0 );	// 8 hurt
		guard.phase( 0, 0, N, 0 );	// 9 look around, asleep
		guard.phase( 4, 0, N, 0 );	// 10 grabbed
		guard.phase( 4, 0, N, 0 );	// 11 held
		guard.phase( 4, 3, N, 0, 4, 3, N, 0 );	// 12 dragged
		guard.phase( 3, 0, N, 0 );	// 13 knocked out
		guard.phase( 3, 0, N, 0 );	// 14 thrown
		guard.phase( 4, 8, N, 0, 0, 8, N, 0 );	// 15 getting up
		out.add( guard.bytes() );
		// 2: turret
		Sprite turret = flat( 0xF888 );
		turret.box( 16, 40, 8, 40 ).box( 16, 40, 8, 40 ).box( 16, 40, 8, 40 ).box( 16, 16, 8, 16 );
		turret.phase( 0, 1, N, 0, 1, 3, N, 0, 1, 3, N, 0, 1, 3, N, 0, 2, 1, N, 0, 1, 3, N, 0, 1, 3, N, 0, 1, 3, N, 0 );
		turret.phase( 0, 2, N, 0, 0, 2, N, 0, 0, 2, N, 0, 0, 2, N, 0 );
		turret.phase( 3, 0, N, 0 );
		out.add( turret.bytes() );
		// 3: status icons, one colour each
		Sprite icons = new Sprite().palette( 0x0000, 0xFFF0, 0xFF00, 0xF0F0, 0xF0FF, 0xF88F, 0xFF80, 0xFFFF, 0xF000 );
		for( int k = 0; k < 7; k++ )
		{
			int color = k + 1;
			icons.frame( 12, 12, 6, 12, ( x, y ) -> x == 0 || y == 0 || x == 11 || y == 11 ? 8 : color );
			icons.phase( k, 16, N, 0 );
		}
		out.add( icons.bytes() );
		// 4: explosion
		Sprite blast = new Sprite().palette( 0x0000, 0xFFF0, 0xFF80, 0xFF00 );
		for( int k = 1; k <= 3; k++ )
		{
			int color = k;
			blast.frame( 32, 32, 16, 24, ( x, y ) -> color );
		}
		out.add( blast.phase( 0, 3, N, 0, 1, 3, N, 0, 2, 3, N, 0 ).bytes() );
		// 5: impact spark
		out.add( flat( 0xFFFA ).box( 6, 6, 3, 3 ).box( 4, 4, 2, 2 ).phase( 0, 3, N, 0 ).phase( 1, 3, N, 0 ).bytes() );
		// 6: grenade
		out.add( flat( 0xF363 ).box( 6, 6, 3, 3 ).held( 1 ).bytes() );
		// 7..10: pickups (health, pistol ammo, grenades, sniper ammo)
		for( int color : new int[] { 0xFE22, 0xFEE2, 0xF2E2, 0xF22E } )
			out.add( flat( color ).box( 12, 12, 6, 12 ).held( 1 ).bytes() );
		// 11: lift
		out.add( flat( 0xFA96 ).box( 48, 8, 0, 0 ).held( 1 ).bytes() );
		// 12: mine
		out.add( new Sprite().palette( 0x0000, 0xF844, 0xFF44 ).frame( 8, 4, 4, 4, ( x, y ) -> 1 ).frame( 8, 4, 4, 4, ( x, y ) -> 2 )
				.phase( 0, 0, N, 0 ).phase( 1, 4, N, 0, 0, 4, N, 0 ).phase( 1, 0, N, 0 ).bytes() );
		// 13: laser emitter
		out.add( flat( 0xFF46 ).box( 8, 8, 4, 0 ).held( 4 ).bytes() );
		// 14: camera, looking left, front, looking right
		out.add( flat( 0xF6AA ).box( 12, 8, 6, 0 ).box( 12, 8, 6, 0 ).box( 12, 8, 6, 0 ).phase( 0, 0, N, 0, 1, 0, N, 0, 2, 0, N, 0, 1, 0, N, 0 ).bytes() );
		// 15: door, closed, half open, open lintel
		Sprite door = flat( 0xF865 ).box( 16, 48, 8, 48 ).box( 16, 24, 8, 48 ).box( 16, 2, 8, 48 );
		door.phase( 0, 0, N, 0, 1, 2, N, 0, 1, 2, N, 0, 1, 2, N, 0, 1, 2, N, 0, 1, 2, N, 0, 1, 2, N, 0, 2, 0, N, 0 );
		door.phase( 2, 0, N, 0, 1, 2, N, 0, 1, 2, N, 0, 1, 2, N, 0, 1, 2, N, 0, 1, 2, N, 0, 1, 2, N, 0, 0, 0, N, 0 );
		out.add( door.bytes() );
		// 16: guard spawner
		out.add( flat( 0xF535 ).box( 16, 32, 8, 32 ).phase( 0, 4, 2, 0 ).phase( 0, 0, N, 0 ).bytes() );
		// 17 terminal, 18 retinal scanner
		out.add( flat( 0xF3BB ).box( 12, 20, 6, 20 ).held( 1 ).bytes() );
		out.add( flat( 0xFB3B ).box( 12, 20, 6, 20 ).held( 1 ).bytes() );
		// 19..37: decor
		for( int i = 19; i <= 37; i++ )
			out.add( flat( 0xF556 ).box( 16, 16, 8, 16 ).box( 16, 16, 8, 16 ).phase( 0, 8, N, 0, 1, 8, N, 0 ).bytes() );
		return out.toArray( new byte[ 0 ][] );
	}

	// ---------------------------------------------------------------- "/l": maps, scripts, texts

	/** Hint offsets the first phone model adds, per mission. */
	static final int HINT_OFFSET[] = { 3, 2, 1, 4, 4, 1 };

	static byte[] levels() throws IOException
	{
		byte chunks[][] = new byte[ 18 ][];
		byte training[] = trainingMap(), small[] = smallMap();
		byte trainingScript[] = trainingScript(), smallScript[] = smallScript();
		for( int m = 1; m <= 6; m++ )
		{
			boolean full = m == 1 || m == 6;
			chunks[ m - 1 ] = full ? training : small;
			chunks[ 5 + m ] = full ? trainingScript : smallScript;
			chunks[ 11 + m ] = messages( m );
		}
		return archive( chunks );
	}

	static byte[] map( int grid[][] )
	{
		int w = grid[ 0 ].length, h = grid.length;
		Bytes out = new Bytes().u8( w ).u8( h ).u8( 9 );
		for( int id = 0; id < 9; id++ )
			out.u16( id );
		for( int row[] : grid )
			for( int cell : row )
				out.u8( cell );
		return out.toArray();
	}

	/** Mission 1 (and 6): a lower and an upper corridor joined by a ladder and a lift shaft. */
	static byte[] trainingMap()
	{
		int g[][] = new int[ 18 ][ 96 ];
		for( int y = 0; y < 18; y++ )
			for( int x = 0; x < 96; x++ )
			{
				boolean solid = y == 0 || y == 7 || y == 8 || y >= 15 || x == 0 || x == 95;
				g[ y ][ x ] = solid ? 1 : y < 7 && x < 28 ? 8 : 0;
			}
		for( int x = 86; x <= 88; x++ )
			g[ 7 ][ x ] = g[ 8 ][ x ] = 0;
		g[ 7 ][ 80 ] = 6;
		for( int y = 8; y <= 14; y++ )
			g[ y ][ 80 ] = 5;
		g[ 14 ][ 15 ] = g[ 14 ][ 16 ] = 7;
		g[ 13 ][ 19 ] = 2;
		g[ 13 ][ 20 ] = 3;
		g[ 14 ][ 19 ] = g[ 14 ][ 20 ] = 1;
		for( int x = 70; x <= 74; x++ )
			g[ 11 ][ x ] = 4;
		return map( g );
	}

	/** Missions 2..5: one room with a floor three rows thick. */
	static byte[] smallMap()
	{
		int g[][] = new int[ 12 ][ 24 ];
		for( int y = 0; y < 12; y++ )
			for( int x = 0; x < 24; x++ )
				g[ y ][ x ] = y == 0 || y >= 9 || x == 0 || x == 23 ? 1 : 0;
		return map( g );
	}

	/** Records: type, x, y, arguments; positions are in screen pixels (twice the world's). */
	static byte[] script( int[]... records )
	{
		Bytes out = new Bytes();
		for( int r[] : records )
		{
			out.u8( r.length );
			for( int v : r )
				out.u16( v );
		}
		return out.toArray();
	}

	static byte[] trainingScript()
	{
		return script(
				new int[] { 1000, 360, 238, 0, 0, 0, 0, 0 },	// decor, fixed frame
				new int[] { 1000, 200, 110, 1, -1, 0, 0, 1 },	// decor, animated
				new int[] { 10, 80, 144, 126, 238, 450, 3, 1 },	// hint zone, message 2
				new int[] { 70, 152, 238, 0 },	// pickups: health, pistol ammo, grenades, sniper ammo
				new int[] { 70, 168, 238, 1 },
				new int[] { 70, 184, 238, 2 },
				new int[] { 70, 200, 238, 3 },
				new int[] { 1, 584, 238, 488, 680, 40, 40, 0 },	// guard
				new int[] { 4, 728, 238, 1, 0, 4 },	// terminal: event 1, message 3
				new int[] { 20, 776, 238, 0, 1 },	// door 1
				new int[] { 13, 800, 144, 846, 238, 824, 238, 1 },	// checkpoint 1
				new int[] { 21, 936, 144, 40, 20, 40 },	// camera
				new int[] { 60, 984, 238, 952, 1064, 30 },	// spawner
				new int[] { 50, 1032, 144, 1032, 238, 30, 30 },	// laser
				new int[] { 7, 1376, 238, 110, 238, 3 },	// lift 3
				new int[] { 4, 1448, 110, 3, 0, 0 },	// terminal calling lift 3
				new int[] { 13, 1216, 16, 1262, 110, 1240, 110, 1 },	// checkpoint 2
				new int[] { 2, 984, 110, 904, 1064, 30, 30, 0 },	// guard who also looks back
				new int[] { 8, 736, 110, 40, 40 },	// turret
				new int[] { 3, 552, 110, 536, 568, 30, 30, 1 },	// officer, asleep
				new int[] { 4, 504, 110, 2, 1, 5 },	// retinal scanner: event 2, message 4
				new int[] { 20, 456, 110, 1, 2 },	// door 2
				new int[] { 13, 384, 16, 414, 110, 392, 110, 1 },	// checkpoint 3
				new int[] { 6, 296, 106 },	// mine
				new int[] { 10, 32, 16, 94, 110, 500, 0, 0 },	// exit
				new int[] { 0, 56, 238, 0 },	// start
				new int[] { 100, 0, 0, 1, 1, 1, 0 } );	// briefing: messages 0 and 1
	}

	static byte[] smallScript()
	{
		return script(
				new int[] { 10, 96, 16, 140, 142, 450, 2, 1 },	// hint zone, message 1
				new int[] { 10, 304, 16, 350, 142, 500, 0, 0 },	// exit
				new int[] { 0, 56, 142, 0 },	// start
				new int[] { 100, 0, 0, 1, 1, 0 } );	// briefing: message 0
	}

	/** Each line ends with CR LF, each message with a blank line. */
	static byte[] messages( int mission ) throws IOException
	{
		List<String> texts = new ArrayList<>();
		if( mission == 1 || mission == 6 )
		{
			String hints[] = { "Walk: left/right.\nHide: press up in a\ndark niche.", "Terminal used:\nthe door is open.", "Scanner used:\nthe side door is open." };
			texts.add( "Test mission " + mission + ": training site." );
			texts.add( "Reach the exit, upper left." );
			for( String hint : hints )
				texts.add( hint );
			// The first phone model reads each hint HINT_OFFSET further on.
			for( int k = 3 - HINT_OFFSET[ mission - 1 ]; k < 3; k++ )
				texts.add( "(3650 keypad)\n" + hints[ k ] );
		}
		else
		{
			int offset = HINT_OFFSET[ mission - 1 ];
			texts.add( "Test mission " + mission + ": reach the exit." );
			for( int k = 1; k <= offset; k++ )
				texts.add( "Hint " + k + ".\nThe exit is on the right." );
			for( int k = 1; k <= offset; k++ )
				texts.add( "Hint " + k + " (3650 keypad).\nThe exit is on the right." );
		}
		StringBuilder out = new StringBuilder();
		for( String text : texts )
			out.append( text.replace( "\n", "\r\n" ) ).append( "\r\n\r\n" );
		return out.toString().getBytes( "US-ASCII" );
	}

	/** A little-endian byte writer (be32 for PNG). */
	static final class Bytes
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Bytes u8( int v )
		{
			out.write( v );
			return this;
		}

		Bytes u16( int v )
		{
			return u8( v ).u8( v >> 8 );
		}

		Bytes u32( int v )
		{
			return u16( v ).u16( v >> 16 );
		}

		Bytes be32( int v )
		{
			return u8( v >> 24 ).u8( v >> 16 ).u8( v >> 8 ).u8( v );
		}

		Bytes add( byte data[] )
		{
			out.write( data, 0, data.length );
			return this;
		}

		int size()
		{
			return out.size();
		}

		byte[] toArray()
		{
			return out.toByteArray();
		}
	}
}
