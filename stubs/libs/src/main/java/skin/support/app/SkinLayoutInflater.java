// Stand-in for Android-skin-support (skin.support:skin-support, not served by any registry): only the members this app calls.
package skin.support.app;

/**
 * A kind of view the skin covers, added to the skin manager at start (see skin.support.c_2). The
 * night skin here is AppCompat's night mode, so views are inflated as usual.
 */
public interface SkinLayoutInflater {
}
