// Stand-in for BasePopup 2.x (not served by any registry): only the members this app calls.
package razerdp.widget;

import android.content.Context;
import android.view.View;

import razerdp.basepopup.BasePopupWindow;
import razerdp.basepopup.QuickPopupConfig;

/** A popup whose content is a layout, placed and animated as its {@link QuickPopupConfig} says. */
public class QuickPopup extends BasePopupWindow {
    private final int layoutId;

    public QuickPopup(Context context, int layoutId, QuickPopupConfig config) {
        super(context);
        this.layoutId = layoutId;
        // Applies only gravity, widths and animations; BasePopup's QuickPopup also applies the
        // config's other settings.
        setPopupGravity(config.getGravity());
        setMaxWidth(config.getMaxWidth());
        setMinWidth(config.getMinWidth());
        setShowAnimation(config.getShowAnimation());
        setDismissAnimation(config.getDismissAnimation());
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(layoutId);
    }
}
