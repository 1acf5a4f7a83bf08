/*
 * Shows one book page and animates a corner page-curl turn. Two view-sized bitmaps are cached: the
 * current page and the page being revealed. The __needUpdateMain and __needUpdateNext flags decide
 * when each is repainted through TextPaint. A finger down in a flippable corner picks a
 * Coordinates strategy and a page step, then paints the next bitmap. Moves update the shared
 * DrawPoints. Release, or reaching the flip border, starts a thread that walks the finger to the
 * end point and, if the flip is kept, commits the page move under the view's lock.
 */
package com.cyrinix.book.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cyrinix.book.coordinate.BLCoordinates;
import com.cyrinix.book.coordinate.BRCoordinates;
import com.cyrinix.book.coordinate.Coordinates;
import com.cyrinix.book.coordinate.TLCoordinates;
import com.cyrinix.book.coordinate.TRCoordinates;
import com.cyrinix.book.main.R;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.util.DrawPoints;
import com.cyrinix.book.util.DrawState;
import com.cyrinix.book.util.Global;
import com.cyrinix.book.util.PageAreas;
import com.cyrinix.book.util.Point;
import com.cyrinix.book.util.ShadowObject;

public class TextPageWidget extends View {
	private Paint __paint;

	private TextPaint __textPaint;
	private Coordinates __coordinates;
	/**
	 * Text position captured by maintainCursor; drawMainBitmap uses it at most once to find the
	 * page after a relayout.
	 */
	private TextCursor __currentCursor;
	
	/**
	 * DRAW_STATIC unless a corner flip is in progress; onDraw branches on it.
	 */
	private DrawState __drawState;
	/**
	 * True while the auto-flip thread runs; onTouchEvent drops all touches meanwhile.
	 */
	private boolean __isAutoFlipping;
	/**
	 * The animation loop, and the final invalidate, run only while this is false.
	 */
	private boolean __autoFlipStop;

	private DrawPoints __points;
	
	/**
	 * Current page as shown when static and outside the curl; RGB_565, recreated whenever its size
	 * differs from the view.
	 */
	private Bitmap __mainBitmap;
	/**
	 * Page under the curl, painted for __pageStep when a flip starts.
	 */
	private Bitmap __nextBitmap;
	private int __viewWidth;
	private int __viewHeight;
	
	// draw on next bitmap operation
	private int __pageStep;
	private boolean __needUpdateMain;
	private boolean __needUpdateNext;
	/**
	 * Added per channel to the page colour to tint the back of the turning page; each channel
	 * gains 0x20.
	 */
	private final int BACKGROUND_COLOR_ADDED = 0x202020;
		
	public TextPageWidget(Context context) {
		super(context);
		__paint = new Paint();
		__textPaint = new TextPaint();
		init();
	}

	public TextPageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		__paint = new Paint();
		__textPaint = new TextPaint();
		init();
	}

	public TextPageWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		__paint = new Paint();
		__textPaint = new TextPaint();
		init();
	}

	public void maintainCursor() {
		__currentCursor = __textPaint.getCurrentCursor();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i(null, "widget:on size changed");
		
		// Sizes DrawPoints before any redraw. The cursor is read before clear() so it reflects the
		// layout from before the resize.
		initRect(w, h);
		
		maintainCursor();
		
		clear();
		
		refresh();
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void init() {
		__drawState = DrawState.DRAW_STATIC;
		__isAutoFlipping = false;
		__autoFlipStop = false;
		
		__mainBitmap = null;
		__nextBitmap = null;
		__coordinates = null;
		__points = null;
		
		__needUpdateMain = true;
		__needUpdateNext = true;
		
		__paint.setLinearText(false);
		__paint.setAntiAlias(true);
		__paint.setSubpixelText(false);
	}

	public void initRect(int width, int height) {
		__viewWidth = width;
		__viewHeight = height;
		
		__points = new DrawPoints(width, height);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (__drawState == DrawState.DRAW_STATIC) {
			if (__textPaint.ready()) {
				drawStatic(canvas);
			}
			else {
				drawLoading(canvas);
			}
		}
		else {
			drawOnFlipping(canvas);
		}
	}

	private void drawLoading(Canvas canvas) {
		PaintContext context = new PaintContext(canvas, __viewWidth, 0, __viewHeight);
		Bitmap loadImage = BitmapFactory.decodeResource(Global.mainActivity.getResources(), R.drawable.load);
		__textPaint.paintLoading(context, loadImage);
	}

	private void drawStatic(Canvas canvas) {
		Global.mainActivity.requestAdmob();
		
		drawMainBitmap();
		
		canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
	}

	/**
	 * Paints three clipped layers: the back of the turning page, rotated about the finger, with
	 * its shadow; the next page inside nextPath with its shadow; then the main page everywhere
	 * outside backPath. Inner save/restore pairs undo the shadow rotation before the outer clip is
	 * popped.
	 */
	private void drawOnFlipping(Canvas canvas) {
		PageAreas areas = __coordinates.getAreas(__points);

		// get & draw back page area
		canvas.save();
		canvas.clipPath(areas.backPath);
		float fDegree = __coordinates.getBackPageRotation(__points);
		canvas.rotate(fDegree, __points.finger.getX(), __points.finger.getY());
		drawBackRect(canvas);

		canvas.save();
		ShadowObject shadow = __coordinates.getBackPageShadowObject(__points);
		canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
		shadow.drawable.draw(canvas);
		canvas.restore();

		canvas.restore();

		// get & draw next page area
		canvas.save();
		canvas.clipPath(areas.nextPath, Region.Op.INTERSECT);

		if (__nextBitmap != null) {
			canvas.drawBitmap(__nextBitmap, 0, 0, __paint);
		}

		canvas.save();
		shadow = __coordinates.getNextPageShadowObject(__points);
		canvas.rotate(shadow.angle, shadow.rotatePoint.getX(), shadow.rotatePoint.getY());
		shadow.drawable.draw(canvas);
		canvas.restore();

		canvas.restore();

		// get & draw main page area
		canvas.save();
		canvas.clipPath(areas.backPath, Region.Op.DIFFERENCE);

		if (__mainBitmap != null) {
			canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
		}
		canvas.restore();
	}

	/**
	 * Takes the colour of the main page's top-left pixel as the back-page colour, so __mainBitmap
	 * must already exist from a static draw. Example: pixel 0xF0E0D0 gives red 0xff, green 0xff,
	 * blue 0xF0.
	 */
	private void drawBackRect(Canvas canvas) {
		Point fDraw = __coordinates.getBackPagePoint(__points);
		Paint paint = new Paint();
		int iPixel = __mainBitmap.getPixel(0, 0);
		// Each channel gets the added colour's channel and stops at 0xff, so no carry spills over.
		int iBkColor = Color.rgb(Math.min(Color.red(iPixel) + Color.red(BACKGROUND_COLOR_ADDED), 0xff),
				Math.min(Color.green(iPixel) + Color.green(BACKGROUND_COLOR_ADDED), 0xff),
				Math.min(Color.blue(iPixel) + Color.blue(BACKGROUND_COLOR_ADDED), 0xff));
		paint.setColor(iBkColor);
		// Three view widths and heights from the back-page point, so the rotated fill still covers
		// the whole clipped back area.
		canvas.drawRect(fDraw.getX(), fDraw.getY(), fDraw.getX() + __viewWidth * 3, fDraw.getY() + __viewHeight * 3, paint);
	}

	private void drawMainBitmap() {
		// A clear flag means the cached bitmap is reused unchanged.
		if (!__needUpdateMain) {
			return;
		}
		if (__mainBitmap != null) {
			if (__mainBitmap.getWidth() != __viewWidth || __mainBitmap.getHeight() != __viewHeight) {
				__mainBitmap = null;
			}
		}

		if (__mainBitmap == null) {
			__mainBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);
		}

		// With no text, the bitmap is left blank and the flag stays set, so the next draw tries
		// again.
		if (!__textPaint.hasText()) {
			return;
		}

		PaintContext context = new PaintContext(new Canvas(__mainBitmap), __viewWidth, 0, __viewHeight);

		// A cursor saved on resize locates the page holding the same text after relayout. It is
		// used once and then dropped, so later draws go by the stored page index.
		if (__currentCursor == null) {
			__textPaint.paintByIndex(context, Global.bookConfig.getPageIndex());
		}
		else {
			__textPaint.paintByCursor(context, __currentCursor);
			__currentCursor = null;
		}
		
		__needUpdateMain = false;
	}

	private void drawNextBitmap(int step) {
		// Set again on every static finger down, so each flip repaints the page it reveals.
		if (!__needUpdateNext) {
			return;
		}
		
		if (__nextBitmap != null) {
			if (__nextBitmap.getWidth() != __viewWidth || __nextBitmap.getHeight() != __viewHeight) {
				__nextBitmap = null;
			}
		}

		if (__nextBitmap == null) {
			__nextBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);
		}

		PaintContext context = new PaintContext(new Canvas(__nextBitmap), __viewWidth, 0, __viewHeight);
		__textPaint.paintNextPage(context, step);

		__needUpdateNext = false;
	}

	public void refreshText() {
		__textPaint.refresh();
		
		clear();

		__drawState = DrawState.DRAW_STATIC;
		
		__needUpdateMain = true;
		__needUpdateNext = true;

		// postInvalidate, unlike invalidate in moveToPage, may be called from a non-UI thread.
		postInvalidate();
	}

	public void moveToPage(int pageIndex) {
		Global.bookConfig.setPageIndex(pageIndex);
		
		__drawState = DrawState.DRAW_STATIC;
		
		__needUpdateMain = true;
		__needUpdateNext = true;
		
		invalidate();
	}

	public void clear() {
		__textPaint.clear();
	}

	public boolean hasText() {
		return __textPaint.hasText();
	}

	public void refresh() {
		__needUpdateMain = true;
		__needUpdateNext = true;
		
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true still consumes the gesture, so later events of it keep arriving here.
		if (__isAutoFlipping) {
			return true;
		}

		if (!__textPaint.ready()) {
			return true;
		}

		float finger_x = event.getX();
		float finger_y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i(null, "finger down ");
	
				// Only a static page can start a flip; getDrawState leaves DRAW_STATIC when the
				// touch is not in a corner that can flip.
				if (__drawState == DrawState.DRAW_STATIC) {
					__needUpdateNext = true;
					getDrawState(finger_x, finger_y);
					if (__drawState != DrawState.DRAW_STATIC) {
						getPoints(finger_x, finger_y);
						postInvalidate();
					}
				}
	
				break;
	
			case MotionEvent.ACTION_MOVE:
				if (__drawState != DrawState.DRAW_STATIC && __coordinates != null) {
					// Near the flip border, the gesture is handed to the animation, and this move
					// does not update the points.
					if (__coordinates.isNearFlipBorder(__points, finger_x, finger_y)) {
						autoFlip(finger_x, finger_y);
						break;
					}
					
					getPoints(finger_x, finger_y);		
					postInvalidate();
				}
	
				break;
	
			case MotionEvent.ACTION_UP:
				if (__drawState != DrawState.DRAW_STATIC && __coordinates != null) {
					autoFlip(finger_x, finger_y);
				}
	
				break;
	
			default:
		}

		return true;
	}

	/**
	 * Splits the view into width thirds and height halves. The outer thirds are corners that flip
	 * only if canFlip allows the step. The centre cell, the middle third both ways, opens the
	 * menus. Divisions are integer: for 900x1600, a touch at (100, 1200) has x <= 300 and y > 800,
	 * so it selects bottom-left with step -1. A touch at (450, 800) lies inside (300, 600) x (533,
	 * 1066) and opens the menus.
	 */
	public void getDrawState(float x, float y) {
		float fThirdWidth = __viewWidth / 3;
		float fMiddleHeight = __viewHeight / 2;
		float fThirdHeight = __viewHeight / 3;
		
		__drawState = DrawState.DRAW_STATIC;
		__coordinates = null;

		if (x <= fThirdWidth && y <= fMiddleHeight && __textPaint.canFlip(-1)) {
			__drawState = DrawState.DRAW_LEFT_TOP;
			__coordinates = new TLCoordinates();
			__pageStep = -1;
		}

		if (x <= fThirdWidth && y > fMiddleHeight && __textPaint.canFlip(-1)) {
			__drawState = DrawState.DRAW_LEFT_BOTTOM;
			__coordinates = new BLCoordinates();
			__pageStep = -1;
		}

		if (x > (fThirdWidth * 2) && y <= fMiddleHeight && __textPaint.canFlip(1)) {
			__drawState = DrawState.DRAW_RIGHT_TOP;
			__coordinates = new TRCoordinates();
			__pageStep = 1;
		}

		if (x > (fThirdWidth * 2) && y > fMiddleHeight && __textPaint.canFlip(1)) {
			__drawState = DrawState.DRAW_RIGHT_BOTTOM;
			__coordinates = new BRCoordinates();
			__pageStep = 1;
		}
		
		if ((x > fThirdWidth && x < (fThirdWidth * 2)) && (y > fThirdHeight && y < (fThirdHeight * 2))) {
			Global.mainActivity.openMenusByClick();
		}
		
		if (__points != null) {
			__points.setLastPoint(x, y);
		}
		
		if (__coordinates != null) {
			drawNextBitmap(__pageStep);
			getPoints(x, y);
		}
	}

	public void getPoints(float x, float y) {
		// Order matters: set the finger, decide whether the turn completes (doFlip), clamp the
		// finger, then compute the curl geometry from the clamped point.
		__points.finger = new Point(x, y);
		__coordinates.isFlipOrNot(__points, x, y);
		__coordinates.limitFingerPoint(__points);
		__coordinates.getCoordinates(__points);
	}

	/**
	 * The thread moves the finger by one tenth of its offset from getFlipEndPoint every 50 ms. It
	 * stops once the summed x travel exceeds the x distance. Example: finger x 700, end x -200
	 * gives steps of -90; after the 11th move the total is -990, past 900, so the loop ends.
	 */
	public void autoFlip(float x, float y) {
		__isAutoFlipping = true;
		__autoFlipStop = false;
		__points.finger = new Point(x, y);

		new Thread() {
			@Override
			public void run() {
				Point endPoint = __coordinates.getFlipEndPoint(__points);
				float fXMinus = endPoint.getX() - __points.finger.getX();
				float fYMinus = endPoint.getY() - __points.finger.getY();

				float fXStep = fXMinus / 10;
				float fYStep = fYMinus / 10;
				float fTotal = 0;

				while (!__autoFlipStop) {
					__coordinates.limitFingerPoint(__points);
					__coordinates.getCoordinates(__points);
					postInvalidate();

					try {
						Thread.sleep(50);
					}
					catch (Exception e) {}

					__points.moveFinger(fXStep, fYStep);

					fTotal += fXStep;

					if (!(Math.abs(fTotal) <= Math.abs(fXMinus))) {
						break;
					}
				}

				// update bitmap, holding the view's lock so that onDraw never draws it half done
				synchronized (TextPageWidget.this) {
					// doFlip was decided by isFlipOrNot during the touch; when false the page
					// stays where it was.
					if (__points.doFlip) {
						__textPaint.moveToNextPage(__pageStep);
					
						__needUpdateMain = true;
						drawMainBitmap();
					}
				}

				// The state is reset outside the lock, after the page move is committed.
				__isAutoFlipping = false;
				__drawState = DrawState.DRAW_STATIC;

				if (!__autoFlipStop) {
					postInvalidate();
				}

			};
		}.start();
	}

}
