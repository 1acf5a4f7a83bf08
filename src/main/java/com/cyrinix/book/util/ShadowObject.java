/*
 * Plain mutable holder grouping a GradientDrawable, its Rect, an angle and a Point.
 */
package com.cyrinix.book.util;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public class ShadowObject {
	public float angle;
	public Point rotatePoint;
	public Rect bounds;
	public GradientDrawable drawable;
}
