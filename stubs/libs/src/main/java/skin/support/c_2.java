// Stand-in for Android-skin-support (skin.support:skin-support, not served by any registry): only the members this app calls.
package skin.support;

import android.app.Application;

import skin.support.app.SkinLayoutInflater;

/**
 * The set-up face of {@link SkinCompatManager} under the obfuscated names its caller uses:
 * {@code a(Application)} is withoutActivity, {@code b(SkinLayoutInflater)} addInflater,
 * {@code b(boolean)} setSkinStatusBarColorEnable, {@code c(boolean)} setSkinWindowBackgroundEnable and
 * {@code m()} loadSkin (the saved one).
 */
public final class c_2 {

    private static final c_2 INSTANCE = new c_2();

    private c_2() {
    }

    public static c_2 a(Application application) {
        // Only stores the application; Android-skin-support's withoutActivity also registers
        // activity lifecycle callbacks that install its skin inflater in each activity.
        SkinCompatManager.getInstance().init(application);
        return INSTANCE;
    }

    public c_2 b(SkinLayoutInflater inflater) {
        SkinCompatManager.getInstance().addInflater(inflater);
        return this;
    }

    public c_2 b(boolean enable) {
        SkinCompatManager.getInstance().setSkinStatusBarColorEnable(enable);
        return this;
    }

    public c_2 c(boolean enable) {
        SkinCompatManager.getInstance().setSkinWindowBackgroundEnable(enable);
        return this;
    }

    public void m() {
        SkinCompatManager.getInstance().loadSavedSkin();
    }
}
