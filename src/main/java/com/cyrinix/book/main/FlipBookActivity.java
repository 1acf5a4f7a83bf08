/*
 * Starts the reader: it publishes the application context, itself, a new BookConfig and the page
 * view through Global fields. It then shows the full-screen layout and loads the text on a
 * background thread. Its menu opens the book's information screen or toggles day and night mode.
 * The order in onCreate matters, because later steps read the Global fields that earlier ones set.
 */
package com.cyrinix.book.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.cyrinix.book.db.BookConfig;
import com.cyrinix.book.util.Global;
import com.cyrinix.book.view.TextPageWidget;

import adservice.AdBanner;

/**
 * The program's start: the book page by page, with an ad banner below it.
 */
public class FlipBookActivity extends Activity {
    /**
     * These ids are used both to add the menu items and to tell them apart in
     * onOptionsItemSelected.
     */
    private final int MENU_BOOK_INFO = 1;
    private final int MENU_DAY_NIGHT = 2;

    private AdBanner __adBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global.context is read by BookOriginalInfo, which BookConfig asks for.
        Global.context = getApplicationContext();
        Global.mainActivity = this;
        Global.bookConfig = new BookConfig(this);

        // requestWindowFeature must run before setContentView, which Android enforces with an
        // exception, so this call comes first.
        setFullScreen();
        setContentView(R.layout.main);
        final TextPageWidget view = (TextPageWidget) findViewById(R.id.text_page);
        // Set before the loading thread starts, so the menu handlers and other code can reach the
        // view through Global.
        Global.mainView = view;
        __adBanner = (AdBanner) findViewById(R.id.ad_banner);

        // The book loads off the UI thread; the page view shows the loading screen until then.
        new Thread() {
            @Override
            public void run() {
                view.refreshText();
            }
        }.start();
    }

    /**
     * Lets other code open the options menu, for example from a touch on the page.
     */
    public void openMenusByClick() {
        openOptionsMenu();
    }

    public void requestAdmob() {
        __adBanner.requestAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_BOOK_INFO, 0, R.string.menu_book_info);
        menu.add(0, MENU_DAY_NIGHT, 0, R.string.menu_day_night);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_BOOK_INFO:
                startActivity(new Intent(this, Cover.class));
                break;
            case MENU_DAY_NIGHT:
                BookConfig config = Global.bookConfig;
                // 0 becomes 1 and any other value becomes 0; the new mode is saved at once, and
                // the redraw below then uses it.
                config.setDayNightMode(config.getDayNightMode() == 0 ? 1 : 0);
                Global.mainView.refresh();
                break;
            default:
                break;
        }
        // Returns the superclass result for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    private void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
