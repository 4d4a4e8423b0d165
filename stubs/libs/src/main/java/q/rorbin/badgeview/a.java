// Stand-in for BadgeView (q.rorbin.badgeview; not served by any registry): only the members this app calls.
package q.rorbin.badgeview;

/**
 * The badge type, under the name the app's code uses for it (the library's Badge). The app only
 * declares a field of this type and calls nothing on it, so it has no members.
 */
public interface a {
}
