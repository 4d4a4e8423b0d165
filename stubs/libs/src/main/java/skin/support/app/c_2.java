// Stand-in for Android-skin-support (skin.support:skin-support-cardview, not served by any registry): only the members this app calls.
package skin.support.app;

/**
 * The skin inflater of CardView (obfuscated name, as its caller writes it).
 */
public class c_2 implements SkinLayoutInflater {
}
