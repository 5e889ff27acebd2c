package pl.tallatia.api.soap.data.wallet;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Bundles the views and photo id needed to show a downloaded image with its progress bar.
 */
public class TallatiaApiWalletDownloadImageData {

    private ImageView imageView;
    private String photoId;
    private ProgressBar progressBar;
    private int mImage;
    private ImageButton imageButton;

    public TallatiaApiWalletDownloadImageData(ImageView imageView, ProgressBar progressBar,
                                           String photoId, int mImage, ImageButton imageButton) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.photoId = photoId;
        this.mImage = mImage;
        this.imageButton = imageButton;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getPhotoId() {
        return photoId;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Returns the int passed as mImage to the constructor.
     */
    public int getErrorDownloadImage() {
        return mImage;
    }

    /**
     * Returns the ImageButton passed to the constructor.
     */
    public ImageButton getRotateButton() {
        return imageButton;
    }

}
