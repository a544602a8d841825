/*
 * ViewPager adapter that builds one zoomable PhotoView per page and loads its image through the
 * application's Universal Image Loader, choosing the source by request type. createPage picks the
 * entity for a position, may first show a disk-cached bitmap, then calls loadImage, whose
 * listeners drive the shared DownloadProgressPopup. The popup is shown or updated only after
 * setAnchorView has supplied a non-null anchor; without it pages still load but no progress
 * appears. With looping on and a non-empty list the page count is effectively unlimited, and
 * positions wrap onto the list by modulo.
 */
package com.calbenex.lib.imagebroswer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.util.DensityUtils;
import com.calbenex.lib.view.R;
import com.calbenex.lib.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter{

    /**
     * Screen size, read once in the constructor, used to place the progress popup near the middle
     * of the screen.
     */
    protected int screenWidth;
    protected int screenHeight;
    private Activity activity;
    private ImageBrowserActivity.ImageRequestType requestType;
    private List<PhotosEntity> photos;
    /**
     * Null until setAnchorView is called; every listener callback checks it before touching the
     * popup.
     */
    private View anchorView;
    /**
     * One popup per adapter, so progress from any page that is loading goes to this same view.
     */
    private DownloadProgressPopup progressPopup;

    public ImagePagerAdapter(Activity activity, List<PhotosEntity> photos, ImageBrowserActivity.ImageRequestType type) {
        this.activity = activity;
        DisplayMetrics dm = DensityUtils.getDisplayMetrics(activity);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // A null list is replaced by an empty one so later size checks never see null; getCount
        // then returns 0.
        if (photos == null) {
            photos = new ArrayList<PhotosEntity>();
        }
        this.photos = photos;
        this.requestType = type;
        this.progressPopup = new DownloadProgressPopup(activity);
    }

    /**
     * Failed loads show ic_img_load_fail, downloads are cached on disk, EXIF orientation is
     * applied, and RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
     */
    public static DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_img_load_fail)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    private void loadImage(final PhotoView imageView,
                           String imagePath,int type) {
        String uri = type==0?"file:///" + imagePath : imagePath;
        BaseApplication.getInstance().getImageLoader().displayImage(uri, imageView, buildDisplayOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // Cancelled and failed loads make the popup's error text visible and close
                        // it, but only if the popup is currently showing.
                        if(anchorView != null){
                            if(progressPopup.isShowing()){
                                progressPopup.setErrorVisible(true);
                                progressPopup.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(anchorView != null){
                            if(progressPopup.isShowing()){
                                progressPopup.setErrorVisible(false);
                                progressPopup.dismiss();
                            }
                        }
                        // The loaded bitmap is set explicitly, replacing any disk-cached preview
                        // that createPage already put on the view.
                        imageView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if(anchorView != null){
                            if(progressPopup.isShowing()){
                                progressPopup.setErrorVisible(true);
                                progressPopup.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        if(anchorView != null){
                            // A new load clears the error flag that a previous failure may have
                            // left set.
                            progressPopup.setErrorVisible(false);
                        }
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        if(anchorView != null){
                            // The first progress callback only shows the popup and does not update
                            // the bar; later callbacks write their values while it is showing. On
                            // a 1080 by 1920 screen it is placed at x 440, y 960.
                            if(progressPopup.isShowing()){
                                progressPopup.updateProgress(total, current);
                            }else{
                                progressPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, (screenWidth/2)-100, screenHeight/2);
                            }
                        }
                    }
                });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object returned by instantiateItem is the view itself, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    /**
     * 此方法返回创建View对象
     */
    public View createPage(ViewGroup container,int position){
        PhotoView imageView = new PhotoView(container.getContext());
        // TYPE_ALBUM loads entries as local files; TYPE_ALBUM_URL and the remote branch of
        // TYPE_LOCAL_AND_URL first decode the disk-cached file for the zip path as an instant
        // preview, then load the full image by URL; TYPE_PHOTO shows the first entry whatever the
        // position.
        switch (requestType) {
            case TYPE_ALBUM:
                // The modulo maps the large looping positions back into the list: with 3 photos,
                // position 7 shows index 1.
                String localName = photos.get(position % photos.size()).getName();
                loadImage(imageView, localName,0);
                break;
            case TYPE_ALBUM_URL:
                String url = photos.get(position % photos.size()).getZipPath();
                // When decoding the cached file yields null, a black background fills the page
                // until loadImage finishes.
                Bitmap bitmap = BitmapFactory.decodeFile(BaseApplication.getInstance().getImageLoader().getDiskCache().get(url).toString());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    String name = photos.get(position % photos.size()).getName();
                    loadImage(imageView, name,1);
                }else{
                    imageView.setBackgroundColor(Color.parseColor("#000000"));
                    String name = photos.get(position % photos.size()).getName();
                    loadImage(imageView, name,1);
                    }
                break;
            case TYPE_PHOTO:
                // Unlike the album cases, this case and the next do nothing on an empty list,
                // leaving a blank page.
                if(photos != null && photos.size() > 0){
                    String url1 = photos.get(0).getName();
                    if(isLocal(url1)){
                        loadImage(imageView, url1,0);
                    }else{
                        loadImage(imageView, url1,1);
                    }
                }
                break;
            case TYPE_LOCAL_AND_URL:
                if(photos != null && photos.size() > 0){
                    String url2 = photos.get(position % photos.size()).getName();
                    // Strings not starting with http are loaded as local files; the rest go
                    // through the cached-preview path.
                    if (isLocal(url2)) {
                        loadImage(imageView, url2,0);
                    } else {
                        String zipPath = photos.get(position % photos.size()).getZipPath();
                        Bitmap bitmapTemp = BitmapFactory.decodeFile(BaseApplication.getInstance().getImageLoader().getDiskCache().get(zipPath).toString());
                        if (bitmapTemp != null) {
                            imageView.setImageBitmap(bitmapTemp);
                            String name = photos.get(position % photos.size()).getName();
                            loadImage(imageView, name,1);
                        }else{
                            imageView.setBackgroundColor(Color.parseColor("#000000"));
                            String name = photos.get(position % photos.size()).getName();
                            loadImage(imageView, name,1);
                        }
                    }
                }
                break;
        }
        // The view fills the page and is returned as the key object that isViewFromObject compares
        // by identity.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public int getCount() {
        int count = photos.size();
        // 循环时返回极大数量，使图片可以无限滑动
        return photos.size() > 0 && loop ? Integer.MAX_VALUE : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setAnchorView(View view){
        this.anchorView = view;
    }
    //是否设置多图的循环
    private boolean loop = true;
    /**
     * Takes effect through getCount; by the PagerAdapter contract the pager reads the new count
     * only after notifyDataSetChanged.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isLocal(String str){
        // Any string starting with http, https included, counts as remote; everything else, such
        // as a bare file path, is local.
        return !str.startsWith("http");
    }
}
