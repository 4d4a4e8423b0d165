// Stand-in for Android-skin-support (skin.support:skin-support-appcompat, not served by any registry): only the members this app calls.
package skin.support.app;

/**
 * The skin inflater of AppCompat views (obfuscated name, as its caller writes it).
 */
public class b implements SkinLayoutInflater {
}
