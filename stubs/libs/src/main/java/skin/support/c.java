// Stand-in for Android-skin-support (skin.support:skin-support, not served by any registry): only the members this app calls.
package skin.support;

/**
 * {@link SkinCompatManager} under the obfuscated name its callers use: {@code o()} is getInstance,
 * {@code a(String, int)} loadSkin and {@code n()} restoreDefaultTheme.
 */
public final class c {

    private static final c INSTANCE = new c();

    private c() {
    }

    public static c o() {
        return INSTANCE;
    }

    public void a(String skinName, int strategy) {
        SkinCompatManager.getInstance().loadSkin(skinName, strategy);
    }

    public void n() {
        SkinCompatManager.getInstance().restoreDefaultTheme();
    }
}
