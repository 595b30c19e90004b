/*
 * Draws 4444 ARGB pixel arrays and polygons on a MIDP Graphics by building an RGB image for each
 * call and drawing it cut to the clip.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's own DirectGraphics of the Nokia UI API: draws 4444 ARGB pixels and
 * alpha-blended polygons on a MIDP Graphics, through images made with Image.createRGBImage.
 */
public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL			= 0x2000;
	public static final int TYPE_USHORT_4444_ARGB	= 4444;
	
	private final Graphics g;
	
	DirectGraphics( Graphics g )
	{
		this.g = g;
	}
	
	public void setARGBColor( int argb )
	{
		// The alpha byte is dropped, unlike the Nokia API's setARGBColor, which keeps it.
		g.setColor( argb & 0xFFFFFF );
	}
	
	/**
	 * The format argument is ignored and every array is read as 4444 ARGB, and of the
	 * manipulations only FLIP_HORIZONTAL is applied, where the Nokia API also takes other formats,
	 * vertical flips and rotations.
	 */
	public void drawPixels( short pixels[], boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format )
	{
		int argb[] = new int[ width * height ];
		
		for( int row = 0; row < height; row++ )
		{
			for( int col = 0; col < width; col++ )
			{
				int p = pixels[ offset + row * scanlength + col ];
				
				int a = transparency ? ( p >> 12 ) & 0xF : 0xF;
				
				// Each 4-bit channel n becomes the 8-bit value n * 17.
				int c = ( a << 24 ) | ( ( p & 0xF00 ) << 8 ) | ( ( p & 0xF0 ) << 4 ) | ( p & 0xF );
				
				int dest = ( manipulation & FLIP_HORIZONTAL ) != 0 ? width - 1 - col : col;
				
				argb[ row * width + dest ] = c * 17;
			}
		}
		drawRGB( argb, width, x, y, width, height );
	}
	
	public void fillPolygon( int xs[], int xOffset, int ys[], int yOffset, int n, int argb )
	{
		int box[] = bounds( xs, xOffset, ys, yOffset, n );
		
		if( box == null )
			return;
		
		int w = box[ 2 ] - box[ 0 ];
		int buf[] = new int[ w * ( box[ 3 ] - box[ 1 ] ) ];
		int cross[] = new int[ n ];
		
		for( int y = box[ 1 ]; y < box[ 3 ]; y++ )
		{
			// Even-odd fill through the pixel centres of this row.
			int count = 0;
			
			for( int i = 0; i < n; i++ )
			{
				int x0 = xs[ xOffset + i ], y0 = ys[ yOffset + i ];
				int x1 = xs[ xOffset + ( i + 1 ) % n ], y1 = ys[ yOffset + ( i + 1 ) % n ];
				
				if( ( y0 <= y ) != ( y1 <= y ) )
				{
					int k = count++;
					
					int cx = x0 + ( ( y - y0 ) * ( x1 - x0 ) ) / ( y1 - y0 );
					
					for( ; k > 0 && cross[ k - 1 ] > cx; k-- )
						cross[ k ] = cross[ k - 1 ];
					
					cross[ k ] = cx;
				}
			}
			for( int i = 0; i + 1 < count; i += 2 )
			{
				for( int x = Math.max( cross[ i ], box[ 0 ] ); x < Math.min( cross[ i + 1 ], box[ 2 ] ); x++ )
					buf[ ( y - box[ 1 ] ) * w + x - box[ 0 ] ] = argb;
			}
		}
		drawRGB( buf, w, box[ 0 ], box[ 1 ], w, box[ 3 ] - box[ 1 ] );
	}
	
	public void drawPolygon( int xs[], int xOffset, int ys[], int yOffset, int n, int argb )
	{
		int box[] = bounds( xs, xOffset, ys, yOffset, n );
		
		if( box == null )
			return;
		
		int w = box[ 2 ] - box[ 0 ];
		int buf[] = new int[ w * ( box[ 3 ] - box[ 1 ] ) ];
		
		for( int i = 0; i < n; i++ )
		{
			int x0 = xs[ xOffset + i ], y0 = ys[ yOffset + i ];
			int x1 = xs[ xOffset + ( i + 1 ) % n ], y1 = ys[ yOffset + ( i + 1 ) % n ];
			int steps = Math.max( Math.abs( x1 - x0 ), Math.abs( y1 - y0 ) );
			
			for( int s = 0; s <= steps; s++ )
			{
				int x = steps == 0 ? x0 : x0 + ( ( x1 - x0 ) * s + steps / 2 ) / steps;
				int y = steps == 0 ? y0 : y0 + ( ( y1 - y0 ) * s + steps / 2 ) / steps;
				
				if( x >= box[ 0 ] && x < box[ 2 ] && y >= box[ 1 ] && y < box[ 3 ] )
					buf[ ( y - box[ 1 ] ) * w + x - box[ 0 ] ] = argb;
			}
		}
		drawRGB( buf, w, box[ 0 ], box[ 1 ], w, box[ 3 ] - box[ 1 ] );
	}
	
	/**
	 * Draws ARGB pixels blended over the screen, cut to the clip first. They go through an image,
	 * since the host's drawRGB neither clips nor blends: it replaces the pixels, alpha and all.
	 */
	private void drawRGB( int argb[], int scanlength, int x, int y, int width, int height )
	{
		int left = Math.max( x, g.getClipX() ), top = Math.max( y, g.getClipY() );
		int right = Math.min( x + width, g.getClipX() + g.getClipWidth() );
		int bottom = Math.min( y + height, g.getClipY() + g.getClipHeight() );
		
		if( left >= right || top >= bottom )
			return;
		
		int cut[] = new int[ ( right - left ) * ( bottom - top ) ];
		
		for( int row = top; row < bottom; row++ )
			System.arraycopy( argb, ( row - y ) * scanlength + left - x, cut, ( row - top ) * ( right - left ), right - left );
		
		g.drawImage( Image.createRGBImage( cut, right - left, bottom - top, true ), left, top, Graphics.TOP | Graphics.LEFT );
	}
	
	/** The polygon's bounding box (outline included) cut to the clip, or null when empty. */
	private int[] bounds( int xs[], int xOffset, int ys[], int yOffset, int n )
	{
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		
		for( int i = 0; i < n; i++ )
		{
			left = Math.min( left, xs[ xOffset + i ] );
			right = Math.max( right, xs[ xOffset + i ] + 1 );
			top = Math.min( top, ys[ yOffset + i ] );
			bottom = Math.max( bottom, ys[ yOffset + i ] + 1 );
		}
		left = Math.max( left, g.getClipX() );
		top = Math.max( top, g.getClipY() );
		right = Math.min( right, g.getClipX() + g.getClipWidth() );
		bottom = Math.min( bottom, g.getClipY() + g.getClipHeight() );
		
		return left < right && top < bottom ? new int[] { left, top, right, bottom } : null;
	}
}
