// Stand-in for Android-skin-support (skin.support:skin-support-design, not served by any registry): only the members this app calls.
package skin.support.design.c;

import skin.support.app.SkinLayoutInflater;

/**
 * The skin inflater of Material Components views (obfuscated name, as its caller writes it).
 */
public class a implements SkinLayoutInflater {
}
