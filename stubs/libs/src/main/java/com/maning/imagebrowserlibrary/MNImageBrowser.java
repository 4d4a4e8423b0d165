// Stand-in for MNImageBrowser (com.github.maning0303:MNImageBrowser, not served by any registry): only the members this app calls.
package com.maning.imagebrowserlibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Shows a list of images full screen, one a page, in a Dialog holding a ViewPager; each image is loaded
 * by the {@link ImageEngine}. A tap on an image closes the browser; a counter shows the page.
 */
public class MNImageBrowser {

    private final Context mContext;
    private int mPosition;
    private ImageEngine mImageEngine;
    private ArrayList<String> mImages = new ArrayList<>();
    private boolean mFullScreen;

    private MNImageBrowser(Context context) {
        this.mContext = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setCurrentPosition(int position) {
        this.mPosition = position;
        return this;
    }

    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        this.mImageEngine = imageEngine;
        return this;
    }

    public MNImageBrowser setImageList(ArrayList<String> images) {
        this.mImages = images;
        return this;
    }

    /** Whether the browser also hides the status bar. */
    public MNImageBrowser setFullScreenMode(boolean fullScreen) {
        this.mFullScreen = fullScreen;
        return this;
    }

    /** Opens the browser on the current position; {@code view} is the view the user tapped. */
    public void show(View view) {
        // The tapped view is never used here, and the images open in a dialog; the library instead
        // opens its own browser activity and animates the opening from that view.
        if (mImages == null || mImages.isEmpty()) {
            return;
        }
        final Dialog dialog = new Dialog(mContext, mFullScreen
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar);
        FrameLayout root = new FrameLayout(mContext);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(mContext);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView counter = new TextView(mContext);
        counter.setTextColor(Color.WHITE);
        int margin = (int) (24 * mContext.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        counterParams.bottomMargin = margin;
        root.addView(counter, counterParams);

        final ArrayList<String> images = mImages;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> dialog.dismiss());
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (mImageEngine != null) {
                    mImageEngine.loadImage(mContext, images.get(position), imageView, null);
                }
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + images.size());
            }
        });
        int start = Math.max(0, Math.min(mPosition, images.size() - 1));
        pager.setCurrentItem(start, false);
        counter.setText((start + 1) + "/" + images.size());

        dialog.setContentView(root);
        dialog.show();
    }
}
