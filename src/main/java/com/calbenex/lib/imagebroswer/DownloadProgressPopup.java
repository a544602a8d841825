/*
 * Popup that shows image download progress as a round bar plus a percentage text, and can show or
 * hide an error label. The constructor inflates the layout, initViews binds its child views, and
 * updateProgress and setErrorVisible then write to those bound views, so they rely on initViews
 * having run first.
 */
package com.calbenex.lib.imagebroswer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbenex.lib.view.BasePopupWindow;
import com.calbenex.lib.view.R;
import com.calbenex.lib.view.RoundProgressBar;

public class DownloadProgressPopup extends BasePopupWindow{

    private TextView progressText;
    private TextView sizeText;
    private RoundProgressBar progressBar;
    private TextView errorText;
    private TextView waitText;
    private Context context;
    public DownloadProgressPopup(Context context) {
        // The layout is inflated without a parent, and the popup wraps its content in both
        // directions.
        super(LayoutInflater.from(context).inflate(R.layout.dialog_photo_download_progress, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void initViews() {
        progressText = (TextView) findViewById(R.id.photo_tv_download_progress);
        sizeText = (TextView) findViewById(R.id.photo_tv_download_size);
        progressBar = (RoundProgressBar) findViewById(R.id.photo_download_progressbar);
        errorText = (TextView) findViewById(R.id.photo_tv_error);
        waitText = (TextView) findViewById(R.id.photo_tv_wait);

    }



    public void updateProgress(int imageSize, int current) {
        // The total size becomes the bar's maximum, so the bar fill and the percent text show the
        // same ratio.
        progressBar.setMax(imageSize);
        progressBar.setProgress(current);
        progressText.setText(formatPercent(current, imageSize));
    }

    /**
     * Returns the integer percent with a % sign, truncated rather than rounded: 512 of 2048 gives
     * 25%, 3000 of 2048 gives 100%, and any zero or negative input gives 0%.
     */
    public static String formatPercent(long downsize, long imgSize) {
        int percent = 0;
        if(downsize > 0 && imgSize > 0) {
            // Clamp to 100 when the downloaded size exceeds the total size
            percent = downsize > imgSize ? 100 : (int) (((double) downsize / imgSize) * 100);
        }
        return percent + "%";
    }

    public void setErrorVisible(boolean visible){
        // INVISIBLE keeps the error label's space in the layout while it is hidden.
        errorText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
