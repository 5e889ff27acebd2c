/*
 * Groups what an image download works with: the ImageView to fill, a ProgressBar, the photo id, an
 * int named errorDownloadImage and an ImageButton. All are fixed at construction and only read
 * back, since there are no setters.
 */
package pl.tallatia.api.soap.data.wallet;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class TallatiaApiWalletDownloadImageData {

    private ImageView imageView;
    private String photoId;
    private ProgressBar progressBar;
    private int errorDownloadImage;
    private ImageButton imageButton;

    /**
     * The parameter order differs from the field order, with progressBar second and photoId third,
     * so callers must pass arguments in this order and not the field order.
     */
    public TallatiaApiWalletDownloadImageData(ImageView imageView, ProgressBar progressBar,
                                           String photoId, int errorDownloadImage, ImageButton imageButton) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.photoId = photoId;
        this.errorDownloadImage = errorDownloadImage;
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
     * Returns the int passed as errorDownloadImage to the constructor.
     */
    public int getErrorDownloadImage() {
        return errorDownloadImage;
    }

    /**
     * Returns the ImageButton given to the constructor. The getter's name and the field's name
     * differ, but they refer to the same object.
     */
    public ImageButton getRotateButton() {
        return imageButton;
    }

}
