// Stand-in for Android-skin-support (skin.support:skin-support, not served by any registry): only the members this app calls.
package skin.support;

import android.app.Application;
import android.content.SharedPreferences;


import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;

/**
 * Keeps the app's skin: the default one or "night". The skin's name is saved, so the app starts in the
 * skin it last loaded. The app paints its night colours itself (its *_night resources, chosen by its own
 * night flag), so no resources are swapped here. The obfuscated callers reach it as {@link c} and {@link c_2}.
 */
public class SkinCompatManager {

    private static final String PREFERENCES = "skin_support";
    private static final String KEY_SKIN_NAME = "skin-name";

    private static final SkinCompatManager INSTANCE = new SkinCompatManager();

    private Application mApplication;
    private String mSkinName = "";
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private boolean mSkinStatusBarColorEnable = true;
    private boolean mSkinWindowBackgroundEnable = true;

    private SkinCompatManager() {
    }

    public static SkinCompatManager getInstance() {
        return INSTANCE;
    }

    /** Loads the skin {@code skinName} ("night"); {@code strategy} 1 means its resources are built in. */
    public void loadSkin(String skinName, int strategy) {
        // strategy is ignored and no view is told to repaint, whereas Android-skin-support loads
        // the skin's resources by strategy and updates skinned views.
        apply(skinName == null ? "" : skinName);
    }

    public void restoreDefaultTheme() {
        apply("");
    }

    void init(Application application) {
        mApplication = application;
    }

    void addInflater(SkinLayoutInflater inflater) {
        // Inflaters are only kept here; in Android-skin-support they create the views that follow
        // the skin.
        mInflaters.add(inflater);
    }

    void setSkinStatusBarColorEnable(boolean enable) {
        mSkinStatusBarColorEnable = enable;
    }

    void setSkinWindowBackgroundEnable(boolean enable) {
        mSkinWindowBackgroundEnable = enable;
    }

    /** Loads the skin saved last (the default one when none was). */
    void loadSavedSkin() {
        String saved = mApplication == null ? "" : preferences().getString(KEY_SKIN_NAME, "");
        apply(saved);
    }

    private void apply(String skinName) {
        mSkinName = skinName;
        if (mApplication != null) {
            preferences().edit().putString(KEY_SKIN_NAME, skinName).apply();
        }
    }

    private SharedPreferences preferences() {
        return mApplication.getSharedPreferences(PREFERENCES, Application.MODE_PRIVATE);
    }
}
