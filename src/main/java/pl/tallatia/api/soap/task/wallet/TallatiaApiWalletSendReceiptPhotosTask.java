/*
 * Uploads one receipt photo file through the shared HTTP engine on a background thread, then
 * notifies a listener. The listener gets onTaskStart and onTaskEnd around the upload. If
 * cancelTask was not called in the meantime, it also gets one status callback. On success that
 * callback carries the ids from the response.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.http.wallet.TallatiaApiHttpEngineAddReceiptPhotoResponse;
import pl.tallatia.api.soap.data.wallet.TallatiaApiWalletSendReceiptPhotosData;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletSendReceiptPhotosListener;

public class TallatiaApiWalletSendReceiptPhotosTask extends AsyncTask<Void, Void, TallatiaApiHttpEngineAddReceiptPhotoResponse> {

    private TallatiaApiWalletSendReceiptPhotosListener listener;
    private boolean isCanceled = false;
    /**
     * Holds the file to upload; it is read only in the background step.
     */
    private final TallatiaApiWalletSendReceiptPhotosData data;
    /**
     * Width handed unchanged to addReceiptPhoto together with the file.
     */
    private int mBitmapWidth;

    public TallatiaApiWalletSendReceiptPhotosTask(TallatiaApiWalletSendReceiptPhotosListener listener,
                                                TallatiaApiWalletSendReceiptPhotosData receiptPhotosData,
                                                int bitmapWidth) {
        this.listener = listener;
        this.data = receiptPhotosData;
        this.mBitmapWidth = bitmapWidth;
    }

    /**
     * Sets a flag only; the upload continues and onTaskEnd is still delivered.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Clears the flag, so a cancelTask call made before execute does not carry over into this
        // run.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected TallatiaApiHttpEngineAddReceiptPhotoResponse doInBackground(Void... voids) {

        // A single file is sent here, along with the width.
        return TallatiaApiEngine.getHttpEngine().addReceiptPhoto(data.getFile(),
                mBitmapWidth);

    }

    @Override
    protected void onPostExecute(TallatiaApiHttpEngineAddReceiptPhotoResponse response) {
        // Called before the cancel check, so the listener always receives the end notice once
        // onPostExecute runs.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case 1:
                    // Ids from the response are passed on only when the status is 1.
                    listener.onStatusOk(response.getIds());
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 3:
                    listener.onStatusBadImage();
                    break;
                // Any status other than 1, 3 or 5 reaches this branch.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
