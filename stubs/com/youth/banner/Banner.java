// Stand-in for the youth Banner library: a carousel of images. start() makes one page view per
// image through the image loader (createImageView + displayImage) and adds it as a child; only the
// current page is visible. A click on page i calls OnBannerListener.OnBannerClick(i). While
// autoplay runs, the next page is shown every delay time.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<Object>();
    private final List<View> pages = new ArrayList<View>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private int bannerStyle;
    private int indicatorGravity;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private int currentItem;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                showPage((currentItem + 1) % pages.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images.clear();
        this.images.addAll(images);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Banner start() {
        stopAutoPlay();
        removeAllViews();
        pages.clear();
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            View page = imageLoader.createImageView(getContext());
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageLoader.displayImage(getContext(), images.get(i), page);
            pages.add(page);
        }
        showPage(0);
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        handler.removeCallbacks(advance);
        if (autoPlay) {
            handler.postDelayed(advance, delayTime);
        }
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(advance);
    }

    public void releaseBanner() {
        handler.removeCallbacksAndMessages(null);
    }

    /** The position of the page shown now (test hook). */
    public int getCurrentItem() {
        return currentItem;
    }

    /** The view of page {@code position}; performClick() on it is a click on that page (test hook). */
    public View getPageView(int position) {
        return pages.get(position);
    }

    private void showPage(int position) {
        currentItem = position;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }
}
