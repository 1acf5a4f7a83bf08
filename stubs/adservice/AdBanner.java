/*
 * Stand-in for the ad service's banner view, which cannot be had here. It fetches nothing: once
 * asked for an ad it shows a plain placeholder banner.
 */
package adservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView {
    public AdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the placeholder; asked again, the banner stays as it is.
     */
    public void requestAd() {
        if (getText().length() == 0) {
            setGravity(Gravity.CENTER);
            setBackgroundColor(0xff3a6ea5);
            setTextColor(0xffffffff);
            setText("Ad");
        }
    }
}
