// Stand-in for InfiniteIndicator's slide click listener (obfuscated name slideview.e, as the app calls it).
package cn.lightsky.infiniteindicator.slideview;

public interface e {
    void onSliderClick(BaseSliderView slider);
}
