// Stand-in for Android-skin-support (skin.support:skin-support-constraint-layout, not served by any registry): only the members this app calls.
package skin.support.constraint.c;

import skin.support.app.SkinLayoutInflater;

/**
 * The skin inflater of ConstraintLayout (obfuscated name, as its caller writes it).
 */
public class a implements SkinLayoutInflater {
}
