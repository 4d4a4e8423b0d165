// Stand-in for UpdateApp (me.shenfan.updateapp; not served by any registry): only the members this app calls.
package me.shenfan.updateapp;

/**
 * The download progress listener, under the name the app's code uses (the library's
 * UpdateProgressListener): a(int) is the progress update in percent, a() the successful end.
 */
public interface b {
    void start();

    void a(int progress);

    void error();

    void a();
}
