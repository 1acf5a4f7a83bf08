/*
 * Full-screen activity that shows the book's cover image and labelled fields from
 * BookOriginalInfo, with one menu item that closes it. Window flags are set in onCreate before the
 * layout is inflated, while the cover size and the text rows are refilled in onStart each time the
 * activity becomes visible.
 */
package com.cyrinix.book.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.book.resource.BookOriginalInfo;

public class Cover extends Activity {
    private final int MENU_RETURN =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and Android throws if it is called
        // later.
        setFullScreen();
        setContentView(R.layout.book_info);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setBookCover();
        setBookInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0,MENU_RETURN,0,R.string.menu_return);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_RETURN:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setBookCover() {
        ImageView img = (ImageView) findViewById(R.id.book_cover);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cover is two thirds of the screen height with width two thirds of that; e.g. 1920
        // pixels give 1280 × 853 after integer division.
        int height = dm.heightPixels * 2 / 3;
        int width = height * 2 / 3;

        img.getLayoutParams().width = width;
        img.getLayoutParams().height = height;

        img.setImageResource(R.drawable.cover);
    }

    private void setBookInfo() {
        BookOriginalInfo info = BookOriginalInfo.Instance();

        setupInfoPair(R.id.book_name, "name:    ", info.getBookName());
        setupInfoPair(R.id.book_authors, "author:  ", info.getAuthor());
        setupInfoPair(R.id.book_category, "category:", info.getCategory());
        // A single space keeps the description heading row visible even when the description
        // itself is empty.
        setupInfoPair(R.id.book_description, "description:", " ");
        setupInfoPair(R.id.book_desccontent, "", info.getDescription());
    }

    private void setupInfoPair(int id, String key, CharSequence text) {
        LinearLayout ll = (LinearLayout) findViewById(id);
        // Rows with null or empty text are set to GONE, so they take no layout space instead of
        // showing blank.
        if (text == null || text.length() == 0) {
            ll.setVisibility(View.GONE);
        } else {
            ll.setVisibility(View.VISIBLE);
            ((TextView) ll.findViewById(R.id.book_info_key)).setText(key);
            ((TextView) ll.findViewById(R.id.book_info_value)).setText(text);
        }
    }

    private void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
