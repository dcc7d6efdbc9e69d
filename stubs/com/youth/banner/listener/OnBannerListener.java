// Stand-in for the youth Banner library: told which page of the banner was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
