/*
 * Static slots that share the context, activity, book config and main view across classes; each
 * stays null until assigned.
 */
package com.cyrinix.book.util;

import android.content.Context;

import com.cyrinix.book.db.BookConfig;
import com.cyrinix.book.main.FlipBookActivity;
import com.cyrinix.book.view.TextPageWidget;

public class Global {
	public static Context context = null;
	public static FlipBookActivity mainActivity = null;
	public static BookConfig bookConfig = null;
	public static TextPageWidget mainView = null;
	
}
