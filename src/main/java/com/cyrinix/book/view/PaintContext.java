/*
 * Wraps a Canvas with one Paint for text and one for the background, to clear the surface, draw
 * and measure text, and draw bitmaps. The surface is the visible width plus a scroll width by the
 * height. getWidth and getHeight give that area less a fixed margin on each side. Methods that
 * take a text size set it only for their own call and then restore the size set by initTypeface.
 * Measured widths are rounded to whole pixels.
 */
package com.cyrinix.book.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.cyrinix.book.util.RGBColor;

public class PaintContext {
  private final Paint __textPaint = new Paint();
  private final Paint __bkPaint = new Paint();

  private int __width;
  private int __scrollWidth;
  private int __height;
  private int __lineSpace;

  /**
   * The margin on each side is 5 + 1 = 6 pixels, so a 480-pixel width gives a usable width of 468.
   */
  private int RESERVED_WIDTH = 1;
  private int PADDING_WIDTH = 5;

  private Canvas __canvas;

  public PaintContext(Canvas canvas, int w, int sw, int h) {
    __canvas = canvas;
    __width = w ;
    __scrollWidth = sw;
    __height = h;
    
    __textPaint.setLinearText(false);
    __textPaint.setAntiAlias(true);
    __textPaint.setSubpixelText(false);
  }

  public void clear(RGBColor color) {
    clear(color.androidFormat());
  }

  public void setColor(int iTextColor, int iBkColor) {
    __textPaint.setColor(iTextColor);
    __bkPaint.setColor(iBkColor);
  }

  public void clear(int color) {
	__bkPaint.setColor(color);
    clear();
  }

  /**
   * Fills the visible width plus the scroll width, so the extra strip is cleared too.
   */
  public void clear() {
	__canvas.drawRect(0, 0, __width + __scrollWidth, __height , __bkPaint);
  }

  /**
   * Until this runs, the line space is 0, so getLineHeight equals getStringHeight.
   */
  public void initTypeface(int pixelSize, int lineSpace) {
	Typeface tf = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    __textPaint.setTypeface(tf);
    __textPaint.setTextSize(pixelSize);

    __lineSpace = lineSpace;
  }

  public void setTextColor(RGBColor color) {
    __textPaint.setColor(color.androidFormat());
  }

  public void setBackgroundColor(RGBColor color) {
    __bkPaint.setColor(color.androidFormat());
  }

  public int getWidth() {
    return __width - (PADDING_WIDTH + RESERVED_WIDTH) * 2;
  }

  public int getHeight() {
    return __height - (PADDING_WIDTH + RESERVED_WIDTH) * 2;
  }
  
  public int getPaddingLeft() {
	  return PADDING_WIDTH + RESERVED_WIDTH;
  }
  
  public int getPaddingTop() {
	  return PADDING_WIDTH + RESERVED_WIDTH;
  }

  public int getStringWidth(String string) {
    final char[] chars = string.toCharArray();
    return getCharArrayWidth(chars, 0, chars.length);
  }

  /**
   * Measures at a temporary size, then puts the previous size back so later measurements are
   * unchanged.
   */
  public int getStringWidth(String string, int iTextSize) {
	float fOldTextSize = __textPaint.getTextSize();
	__textPaint.setTextSize(iTextSize);
    final char[] chars = string.toCharArray();
    int iWidth = getCharArrayWidth(chars, 0, chars.length);
    __textPaint.setTextSize(fOldTextSize);
    return iWidth;
  }

  public int getCharArrayWidth(char[] string, int offset, int length) {
    // Adding 0.5 before the cast rounds a width to the nearest pixel, so 41.6 becomes 42.
    return (int)(__textPaint.measureText(string, offset, length) + 0.5f); 
  }

  public int getSpaceWidth() {
    final char[] chars = new char[]{' '};
    return getCharArrayWidth(chars, 0, 1);
  }

  public int getStringHeight() {
	return (int)(__textPaint.getTextSize() + 0.5f);
  }

  public int getLineHeight() {
    int iStringHeight = getStringHeight();
    // With line space 2 and text size 15: string height 15, extra (int)(2 * 15 / 15 + 0.5) = 2, so
    // the line height is 17.
    int iLineSpaceHeight = (int)(__lineSpace * iStringHeight / __textPaint.getTextSize() + 0.5f);
    return iStringHeight + iLineSpaceHeight;
  }

  public int getDecentHeight() {
    return (int)(__textPaint.descent() + 0.5f);
  }
  
  public void drawString(int x, int y, String string) {
    final char[] charArray = string.toCharArray();
    drawCharArray(x, y, charArray);
  }
  
  /**
   * y is the text baseline that Canvas.drawText uses, not the top of the glyphs.
   */
  public void drawCharArray(int x, int y, char[] string) {
    int iLen = string.length;
	__canvas.drawText(string, 0, iLen, x, y, __textPaint);
  }

  public void drawStringOnLeft(int iLeftPos, int iTopPos, int iRightPos, String string, int iTextSize) {
	float fOldTextSize = __textPaint.getTextSize();
	__textPaint.setTextSize(iTextSize);
	
    char[] charArray = string.toCharArray();
    int iLen = charArray.length;
    char[] newCharArray = charArray;
	int nWidth = iRightPos - iLeftPos;
	// The test is strict, so text exactly as wide as the space is drawn in full, while shortened
	// text must end up strictly narrower.
	if (getCharArrayWidth(charArray, 0, iLen) > nWidth) {
		// shorten the text until it fits with a trailing "..."
		char[] separator = {'.', '.', '.'};
		// Drops characters from the end until the text plus "..." is strictly narrower than the
		// space; at least one original character is kept, and a single character is drawn as it is.
		for (int i = iLen - 1; i > 0; --i) {
			newCharArray = new char[i + separator.length];
			System.arraycopy(charArray, 0, newCharArray, 0, i);
			System.arraycopy(separator, 0, newCharArray, i, separator.length);
			if (getCharArrayWidth(newCharArray, 0, newCharArray.length) < nWidth || i == 1) {
				break;
			}
		}
	}
	// iTopPos is passed as the baseline for the text.
	__canvas.drawText(newCharArray, 0, newCharArray.length, iLeftPos, iTopPos, __textPaint);
	
	__textPaint.setTextSize(fOldTextSize);
  }
  
  /**
   * Using the same Rect as source and destination draws that region of the bitmap at 1:1 in the
   * same place.
   */
  public void drawBitmap(Bitmap bitmap, Rect rect) {
	  drawBitmap(bitmap, rect, rect);
  }
  
  public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
	__canvas.drawBitmap(bitmap, src, dst, __textPaint);
  }
  
  public void drawStringOnRight(int iRightPos, int iTopPos, String string, int iTextSize) {
	float fOldTextSize = __textPaint.getTextSize();
	__textPaint.setTextSize(iTextSize);
	
    char[] charArray = string.toCharArray();
    int iLen = charArray.length;
    int iStringWidth = getCharArrayWidth(charArray, 0, iLen);
    // Right-aligns the text: a right edge of 300 and a measured width of 42 give a left x of 258.
    int iLeftPos = iRightPos - iStringWidth;
    
    __canvas.drawText(charArray, 0, iLen, iLeftPos, iTopPos, __textPaint);

	__textPaint.setTextSize(fOldTextSize);
  }
}
