/*
 * A TextView that loads the JuanMikes.otf font from the app's assets in every constructor and
 * applies it. Because every constructor does this, the font is set whether the view is built in
 * code or inflated from a layout, with or without a style.
 */
package dj.name.mixer.djnamemixer.SplashPackage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    Typeface customfont;

    public CustomTextView(Context context) {
        super(context);

        customfont = Typeface.createFromAsset(context.getAssets(), "JuanMikes.otf");
        setTypeface(customfont);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        customfont = Typeface.createFromAsset(context.getAssets(), "JuanMikes.otf");
        setTypeface(customfont);
    }

    public CustomTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

        customfont = Typeface.createFromAsset(context.getAssets(), "JuanMikes.otf");
        setTypeface(customfont);
    }

    /**
     * The four-argument TextView constructor exists only from Lollipop, which is why this one
     * carries the target annotation; older versions reach the other constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomTextView(Context context, AttributeSet attrs, int defStyle, int defStyleres) {
        super(context, attrs, defStyle, defStyleres);

        customfont = Typeface.createFromAsset(context.getAssets(), "JuanMikes.otf");
        setTypeface(customfont);
    }

}
