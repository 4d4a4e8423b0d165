/*
 * Applies bundled DIN font files from the app's assets/fonts folder to a TextView. Each setter
 * builds a new Typeface from the asset on every call, and nothing is cached between calls. The
 * Context is used only to reach its AssetManager.
 */
package io.orange.exchange.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {

    public static void setDinProBold(TextView tv, Context context){
        // Typeface.createFromAsset throws when the asset path does not exist, so a renamed font
        // file fails at call time.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINPro-Bold.otf");
        tv.setTypeface(typeface);
    }
    public static void setDinMedium(TextView tv, Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Medium.otf");
        tv.setTypeface(typeface);
    }
    // The names some screens use for the DIN Medium number font.
    public static void setFont(TextView tv, Context context) {
        setDinMedium(tv, context);
    }

    public static void setTypeface(TextView tv, Context context) {
        setDinMedium(tv, context);
    }

    public static void setDinNextLight(TextView tv, Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINNextLTProl.otf");
        tv.setTypeface(typeface);
    }
    public static void setDinNextMedium(TextView tv, Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINNextLTProm.otf");
        tv.setTypeface(typeface);
    }
    public static void setDinNextRegular(TextView tv, Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DINNextLTPror.otf");
        tv.setTypeface(typeface);
    }
}
