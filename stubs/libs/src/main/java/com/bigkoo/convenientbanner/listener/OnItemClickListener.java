// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner; not served by any registry): only the members this app calls.
package com.bigkoo.convenientbanner.listener;

/** Told which page (index in the data list) was tapped. */
public interface OnItemClickListener {
    void onItemClick(int position);
}
