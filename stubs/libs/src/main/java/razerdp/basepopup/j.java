// Stand-in for BasePopup 2.x (not served by any registry): the app's code names QuickPopupConfig `j` in
// places, so this class carries that name.
package razerdp.basepopup;

/** QuickPopupConfig under the name {@code j} that part of the app's code builds it by. */
public class j extends QuickPopupConfig {
}
