/*
 * Loads sprite graphics from a byte buffer into ARGB 4444 palettes, per-frame bounds and encoded
 * pixel data, then draws a frame by decoding it into a shared static buffer and passing that to
 * Nokia DirectGraphics. load must run first, since drawFrame returns early while frameBounds is
 * null. Cached frameImages, when present, are drawn directly for unmirrored frames and skip
 * decoding. getInstance looks sprites up in a static registry, accepting indices 0 to 37.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sprite
{
	/**
	 * Shared by every sprite, so each draw overwrites it; a decoded frame's w*h must fit its 8192
	 * entries, e.g. 64x128.
	 */
	static short pixelBuffer[]	= new short[ 8192 ];
	
	boolean	hasAlpha;
	short	format;
	short	palettes[][];
	/**
	 * Four bytes per frame: width and height (read unsigned), then x and y anchor offsets (read
	 * signed).
	 */
	byte	frameBounds[];
	/**
	 * One encoded byte array per frame, decoded according to format.
	 */
	byte	pixelData[][];
	short	phases[];
	/**
	 * Four bytes per record; stays null when the record count is zero.
	 */
	byte	animRecords[];
	int		paletteCount;
	/**
	 * Palette used by drawFrame while the goggles are off.
	 */
	int		paletteIndex;
	Image	frameImages[];	
	static Sprite registry[];
	
	/**
	 * Reads little-endian 16-bit fields in order: format, an unused value, palettes, frame bounds,
	 * pixel data, animation records, phases. Any exception leaves the sprite partly loaded.
	 */
	final void load( byte buffer[], int pos )
	{
		try
		{
			System.gc();
			
			format = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
			
			short reserved = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
			
			paletteCount = buffer[ pos++ ] & 0xFF;
			
			int palSize = buffer[ pos++ ] & 0xFF;
			
			// Only eight slots exist, so a paletteCount above 8 throws, and the catch leaves the
			// sprite partly loaded.
			palettes = new short[ 8 ][];
			
			for( int palIndex = 0; palIndex < paletteCount; palIndex++ )
			{
				palettes[ palIndex ] = new short[ palSize ];
				
				for( int colorIndex = 0; colorIndex < palSize; colorIndex++ )
				{
					// Little-endian, e.g. bytes 0x34, 0x12 give 0x1234.
					palettes[ palIndex ][ colorIndex ] = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
					
					// Any colour that is not fully opaque makes the sprite need alpha blending
					if( ( palettes[ palIndex ][ colorIndex ] & 0xF000 ) != 0xF000 )
						
						hasAlpha = true;
				}
			}
			
			short frameCount = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
			
			frameBounds = new byte[ frameCount * 4 ];
			
			System.arraycopy( buffer, pos, frameBounds, 0, frameBounds.length );
			
			pos += frameBounds.length;
			
			pixelData = new byte[ frameCount ][];
			
			for( int frameIndex = 0; frameIndex < frameCount; frameIndex++ )
			{
				short frameSize = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
				
				pixelData[ frameIndex ] = new byte[ frameSize ];
				
				System.arraycopy( buffer, pos, pixelData[ frameIndex ], 0, frameSize );
				
				pos += frameSize;
			}
			
			short recordCount = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
			
			if( recordCount > 0 )
			{
				animRecords = new byte[ recordCount * 4 ];
				
				System.arraycopy( buffer, pos, animRecords, 0, animRecords.length );
				
				pos += animRecords.length;
			}
			
			// Each phase entry is a pair of 16-bit values, e.g. 3 entries fill 6 shorts.
			short phaseCount = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
			
			if( phaseCount > 0 )
			{
				phases = new short[ phaseCount * 2 ];
				
				for( int phaseIndex = 0; phaseIndex < phaseCount; phaseIndex++ )
				{
					phases[ ( phaseIndex << 1 ) + 0 ] = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
					phases[ ( phaseIndex << 1 ) + 1 ] = ( short )( ( buffer[ pos++ ] & 0xFF ) | ( ( buffer[ pos++ ] & 0xFF ) << 8 ) );
				}
			}
			
			System.gc();
		}
		catch( Exception e ) {}
	}
	
	final void drawFrame( Graphics g, int frameIndex, int x, int y, int flags )
	{
		if( frameBounds == null )
			return;
		
		if( frameIndex < 0 || frameIndex >= ( frameBounds.length / 4 ) )
			return;
		
		// From here frameIndex is a byte offset into frameBounds; shifting right by 2 recovers the
		// frame number.
		frameIndex *= 4;
		
		int w = frameBounds[ frameIndex + 0 ] & 0xFF;
		int h = frameBounds[ frameIndex + 1 ] & 0xFF;
		
		if( w <= 0 || h <= 0 )
			return;
		
		// Flag 0x1000000 draws the frame mirrored horizontally
		if( ( flags & 0x1000000 ) != 0 )
			x -= w - frameBounds[ frameIndex + 2 ];
		else
			x -= frameBounds[ frameIndex + 2 ];
		
		y -= frameBounds[ frameIndex + 3 ];
		
		// Skips frames lying wholly outside the clip rectangle.
		if( ( x + w ) < g.getClipX() || ( y + h ) < g.getClipY() || x >= ( g.getClipX() + g.getClipWidth() ) || y >= ( g.getClipY() + g.getClipHeight() ) )
			return;
		
		if( frameImages != null && frameImages[ frameIndex >> 2 ] != null && ( flags & 0x1000000 ) == 0 )
		{
			g.drawImage( frameImages[ frameIndex >> 2 ], x, y, 0 );
			
			return;
		}
		
		short palette[];
		
		// The thermal palette, loaded last, replaces the selected one while the goggles are on.
		if( GameEngine.gogglesOn )
			
			palette = palettes[ paletteCount - 1 ];
		else
			
			palette = palettes[ paletteIndex ];
		
		if( palette == null )
			return;
		
		// 4-bit packed pixels, two palette indices per byte
		if( format == 5632 )
		{
			int totalPixels = w * h;
			
			byte data[] = pixelData[ frameIndex >> 2 ];
			
			int index = 0;
			
			// Writes two pixels per byte, so an odd w*h writes one pixel past totalPixels.
			for( int pixel = 0; pixel < totalPixels; index++ )
			{
				pixelBuffer[ pixel++ ] = palette[ ( data[ index ] >> 4 ) & 0x0F ];
				pixelBuffer[ pixel++ ] = palette[ ( data[ index ] >> 0 ) & 0x0F ];
			}
		}
		// Run-length encoded: a byte above 127 starts a run of the following palette index
		else if( format == 9985 )
		{
			int totalPixels = w * h;
			
			byte data[] = pixelData[ frameIndex >> 2 ];
			
			int index = 0;
			
			for( int pixel = 0; pixel < totalPixels; )
			{
				short color;
				
				// E.g. bytes 0x83, 0x07 give three pixels of palette[7], while a lone 0x05 gives
				// one pixel of palette[5].
				int runLength = data[ index++ ] & 0xFF;
				
				if( runLength > 127 )
				{
					color = palette[ data[ index++ ] & 0xFF ];
					
					runLength -= 128;
					
					while( runLength-- > 0 )
					{
						pixelBuffer[ pixel++ ] = color;
					}
				}
				else
				{
					color = palette[ runLength ];
					
					pixelBuffer[ pixel++ ] = color;
				}
			}
		}
		
		// Mirroring is applied by drawPixels, so the decoded buffer is always unflipped.
		int directOrigin = ( flags & 0x1000000 ) != 0 ? DirectGraphics.FLIP_HORIZONTAL : 0;
		
		// hasAlpha decides whether drawPixels honours each pixel's alpha nibble; the scan length
		// equals w.
		DirectUtils.getDirectGraphics( g ).drawPixels( pixelBuffer, hasAlpha, 0, w, x, y, w, h, directOrigin, DirectGraphics.TYPE_USHORT_4444_ARGB );
	}
	
	static final Sprite getInstance( int spriteIndex )
	{
		if( spriteIndex < 0 || spriteIndex >= 38 )
			return null;
		
		return registry[ spriteIndex ];
	}
}
