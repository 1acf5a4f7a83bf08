/*
 * Connects the cached book text to a PaintContext. It reads the chapter and page position, the
 * font and the colours from Global.bookConfig. It finds or lays out the wanted page by index, by
 * cursor or as the neighbour at a step, then draws its lines and a footer. The footer shows
 * reading percentage, chapter title and clock. Committed flips write the new chapter and page back
 * to the config.
 */
package com.cyrinix.book.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.format.DateFormat;

import com.cyrinix.book.db.BookConfig;
import com.cyrinix.book.text.LineInfo;
import com.cyrinix.book.text.MatterCache;
import com.cyrinix.book.text.MatterContent;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.text.TextElement;
import com.cyrinix.book.text.TextPage;
import com.cyrinix.book.text.TextParagraph;
import com.cyrinix.book.util.Global;

import java.util.Date;

public class TextPaint {
	private MatterCache __matterCache;

	public TextPaint() {
		__matterCache = new MatterCache();
	}

	public MatterCache getMatterCache() {
		return __matterCache;
	}

	public TextCursor getCurrentCursor() {
		// Null when no chapter is selected in the cache.
		return (__matterCache.currentMatter() != null) ? __matterCache.currentMatter().getCurrentCursor() : null;
	}

	public boolean hasText() {
		return !__matterCache.isNull();
	}

	public boolean ready() {
		return __matterCache.completed();
	}

	public void clear() {
		__matterCache.clear();
	}

	public void refresh() {
		BookConfig config = Global.bookConfig;

		if (config != null) {
			// Selects the chapter stored in the config as the current matter; with no config
			// nothing changes.
			__matterCache.setCurrentMatter(config.getChapterIndex());
		}
	}

	private void initFont(PaintContext context) {
		BookConfig config = Global.bookConfig;

		if (config != null) {
			context.initTypeface(config.getFontSize(), config.getLineSpace());

			// Mode 0 uses the day colours; any other value uses the night colours. Without a
			// config the context keeps its previous typeface and colours.
			if (config.getDayNightMode() == 0) {
				context.setColor(config.getDayFontColor(), config.getDayBackground());
			}
			else {
				context.setColor(config.getNightFontColor(), config.getNightBackground());
			}
		}
	}

	public void paintNextPage(PaintContext context, int step) {
		initFont(context);

		BookConfig config = Global.bookConfig;
		// Refreshed before the page index is read. Unlike canFlip and refresh, this needs a
		// non-null config.
		config.refresh();

		MatterCache.DrawedPage drawedPage = __matterCache.getNextPage(context, config.getPageIndex(), step);

		// When the cache returns no page, nothing is cleared or drawn, so the target keeps its old
		// pixels.
		if (drawedPage != null) {
			paint(context, drawedPage);
		}
	}

	public void moveToNextPage(int step) {
		BookConfig config = Global.bookConfig;
		if (config != null) {
			MatterCache.MatterCursor cursor = __matterCache.moveToNextPage(config.getChapterIndex(), config.getPageIndex(), step);
			// The position in the config changes only when the cache returns a cursor for the
			// move.
			if (cursor != null) {
				config.updatePosition(cursor.chapterIndex(), cursor.pageIndex());
			}
		}
	}

	public boolean canFlip(int step) {
		BookConfig config = Global.bookConfig;

		if (config != null) {
			return __matterCache.canFlip(config.getChapterIndex(), config.getPageIndex(), step);
		}
		else {
			return false;
		}
	}

	/**
	 * Clamps the index into the laid-out pages and writes any clamped value back to the config.
	 * First it asks fillPages to lay out pages up to the index. Example: index 12 with 9 pages
	 * after filling becomes 8 and is saved.
	 */
	public void paintByIndex(PaintContext context, int index) {
		BookConfig config = Global.bookConfig;

		if (index < 0) {
			index = 0;
			config.setPageIndex(0);
		}

		initFont(context);

		if (index >= __matterCache.currentMatter().pageCount()) {
			__matterCache.currentMatter().fillPages(context, index);
		}
		if (index >= __matterCache.currentMatter().pageCount()) {
			index = __matterCache.currentMatter().pageCount() - 1;
			config.setPageIndex(index);
		}
		MatterContent matter = __matterCache.currentMatter();
		TextPage page = __matterCache.currentMatter().getPage(index);
		MatterCache.DrawedPage drawedPage = new MatterCache.DrawedPage(matter, page);
		this.paint(context, drawedPage);
	}

	/**
	 * Scans the laid-out pages without stopping early, so the last page that includes the cursor
	 * wins. If none does, it lays out more pages and tests the newest one each round until it
	 * includes the cursor.
	 */
	public void paintByCursor(PaintContext context, TextCursor cursor) {
		BookConfig config = Global.bookConfig;
		initFont(context);

		TextPage currentPage = null;
		for (int i = 0; i < __matterCache.currentMatter().pageCount(); ++ i) {
			TextPage page = __matterCache.currentMatter().getPage(i);
			if (page.include(cursor)) {
				currentPage = page;
				config.setPageIndex(i);
			}
		}

		if (currentPage == null) {
			int index = 0;
			do {
				index = __matterCache.currentMatter().pageCount();
				__matterCache.currentMatter().fillPages(context, index);
				index = __matterCache.currentMatter().pageCount() - 1;
				currentPage = __matterCache.currentMatter().getPage(index);
			}
			while (!currentPage.include(cursor));
			config.setPageIndex(currentPage.index());
		}

		MatterContent matter = __matterCache.currentMatter();
		MatterCache.DrawedPage drawedPage = new MatterCache.DrawedPage(matter, currentPage);
		this.paint(context, drawedPage);
	}

	public void paintLoading(PaintContext context, Bitmap image) {
		this.initFont(context);

		// Overrides the size and spacing for this screen, while the colours from the config stay.
		context.initTypeface(20, 2);

		context.clear();

		String loading = "Loading,please wait...";
		int iWidth = context.getStringWidth(loading);
		int iHeight = context.getStringHeight();

		int iImageWidth = image.getWidth();
		int iImageHeight = image.getHeight();
		int iImageLeft = (context.getWidth() - iImageWidth) / 2;
		int iTextLeft = (context.getWidth() - iWidth) / 2;
		int iTop = (context.getHeight() - iHeight) / 2;

		Rect rect1 = new Rect(0, 0, iImageWidth, iImageHeight);
		// Centres the image horizontally and places it one image height above the text baseline.
		// Example: height 800 and text height 20 give iTop 390, so a 64-pixel image spans 262 to
		// 326.
		Rect rect2 = new Rect(iImageLeft, iTop - iImageHeight * 2, iImageLeft + iImageWidth, iTop - iImageHeight);

		context.drawBitmap(image, rect1, rect2);
		context.drawString(iTextLeft, iTop, loading);
	}

	public void paint(PaintContext context, MatterCache.DrawedPage drawedPage) {
		if (drawedPage.Matter() == null || drawedPage.Page() == null) {
			return;
		}

		context.clear();

		TextPage page = drawedPage.Page();

		int iLineCount = page.lineCount();
		for (int il = 0; il < iLineCount; ++ il) {
			int iTop = context.getPaddingTop() + context.getLineHeight() * il + context.getStringHeight();
			int iLeft = context.getPaddingLeft();
			drawLine(context, drawedPage, page.getLineInfo(il), iLeft, iTop);
		}

		int iFootTop = context.getHeight();
		int iFootLeft = context.getPaddingLeft();
		int iFootRight = context.getWidth();
		drawFooter(context, drawedPage, iFootLeft, iFootTop, iFootRight);
	}

	public void drawLine(PaintContext context, MatterCache.DrawedPage drawedPage, LineInfo line, int left, int top) {
		TextCursor startCursor = line.getStartCursor();
		TextCursor endCursor = line.getEndCursor();
		MatterContent matter = drawedPage.Matter();

		StringBuffer aLine = new StringBuffer();

		// Word indices run from the start word to the end word in every paragraph of the range;
		// null elements and thrown lookups add nothing.
		for (int ip = startCursor.getParagraphIndex(); ip <= endCursor.getParagraphIndex(); ++ ip) {
			for (int iw = startCursor.getWordIndex(); iw <= endCursor.getWordIndex(); ++ iw) {
				try {
					TextParagraph paragraph = matter.getParagraph(ip);
					TextElement element = paragraph.getElement(iw);

					if (element != null) {
						aLine.append(element.charArray());
					}
				}
				catch (Exception e) {}
			}
		}

		char[] aDraw = new char[aLine.length()];
		aLine.getChars(0, aLine.length(), aDraw, 0);
		context.drawCharArray(left, top, aDraw);
	}

	public void drawFooter(PaintContext context, MatterCache.DrawedPage drawedPage, int left, int top, int right) {
		MatterContent matter = drawedPage.Matter();
		TextPage page = drawedPage.Page();

		TextCursor start = page.getStartIndex();
		TextParagraph paragraph = matter.getParagraph(start.getParagraphIndex());
		TextElement element = paragraph.getElement(start.getWordIndex());
		int offset = element.getOffset();

		StringBuffer aLeft = new StringBuffer();

		// Progress in hundredths of a percent, computed in long so offset * 10000 cannot overflow
		// int. Example: offset 12345 of 100000 gives 1234, shown as "12.34%"; 1205 shows as
		// "12.05%" through the zero pad.
		int iPercent = (int) ((long) offset * 10000 / matter.dataLength());
		aLeft.append(iPercent / 100).append(".");

		int iPRight = iPercent % 100;
		if (iPRight < 10) {
			aLeft.append("0");
		}

		aLeft.append(iPRight).append("%");

		BookConfig config = Global.bookConfig;
		String sChapter = matter.getTitle();
		aLeft.append("|").append(sChapter);

		// Footer text is five sizes smaller than the body, never below 5.
		int iTextSize = config.getFontSize() - 5;
		if (iTextSize < 5) {
			iTextSize = 5; 
		}

		String sTime = getCurrentTimeString();
		int iTimeLength = context.getStringWidth(sTime, iTextSize);
	    // The title stops 20 pixels short of the right-aligned time.
	    int iTitleRight = right - iTimeLength - 20;

	    context.drawStringOnLeft(left, top, iTitleRight, aLeft.toString(), iTextSize);
	    context.drawStringOnRight(right, top, sTime, iTextSize);
	}

	public String getCurrentTimeString() {
		// Uses the device's time format for the locale and its 12/24-hour setting.
		return DateFormat.getTimeFormat(Global.context).format(new Date());
	}

	
}
