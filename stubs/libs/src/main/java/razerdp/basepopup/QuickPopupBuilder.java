// Stand-in for BasePopup 2.x (not served by any registry): only the members this app calls, under the
// names its callers use (the one-letter names are how the app's code calls them).
package razerdp.basepopup;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import razerdp.widget.QuickPopup;

/** Builds a {@link QuickPopup} from a layout and a {@link QuickPopupConfig}, and shows it if asked. */
public class QuickPopupBuilder {
    private final Context context;
    private int layoutId;
    private QuickPopupConfig config = new QuickPopupConfig();

    private QuickPopupBuilder(Context context) {
        this.context = context;
    }

    public static QuickPopupBuilder with(Context context) {
        return new QuickPopupBuilder(context);
    }

    public static QuickPopupBuilder with(Fragment fragment) {
        return new QuickPopupBuilder(fragment.requireActivity());
    }

    public QuickPopupBuilder contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public QuickPopupBuilder config(QuickPopupConfig config) {
        this.config = config == null ? new QuickPopupConfig() : config;
        return this;
    }

    public QuickPopup build() {
        return new QuickPopup(context, layoutId, config);
    }

    /** Builds the popup and shows it in the screen. */
    public QuickPopup show() {
        QuickPopup popup = build();
        popup.showPopupWindow();
        return popup;
    }

    /** Builds the popup and shows it next to {@code anchor}. */
    public QuickPopup show(View anchor) {
        QuickPopup popup = build();
        popup.showPopupWindow(anchor);
        return popup;
    }

    // ---- the names the app's code calls these by ----

    /** with(context) */
    public static QuickPopupBuilder a(Context context) {
        return with(context);
    }

    /** with(fragment) */
    public static QuickPopupBuilder a(Fragment fragment) {
        return with(fragment);
    }

    /** contentView(layoutId) */
    public QuickPopupBuilder a(int layoutId) {
        return contentView(layoutId);
    }

    /** config(config) */
    public QuickPopupBuilder a(QuickPopupConfig config) {
        return config(config);
    }

    /** show(anchor) */
    public QuickPopup a(View anchor) {
        return show(anchor);
    }

    /** show() */
    public QuickPopup c() {
        return show();
    }
}
