/*
 * Uploads front and back photos for one card through the shared HTTP engine, not the SOAP engine,
 * on a background thread. It reports the result to a listener. The listener is told when the
 * upload starts and ends. Unless cancelTask was called during the upload, the listener then gets
 * one callback chosen from the response status.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.http.wallet.TallatiaApiHttpEngineAddCardPhotoResponse;
import pl.tallatia.api.soap.data.wallet.TallatiaApiWalletSendCardPhotosData;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletSendCardPhotosListener;

public class TallatiaApiWalletSendCardPhotosTask extends AsyncTask<Void, Void, TallatiaApiHttpEngineAddCardPhotoResponse> {

    private TallatiaApiWalletSendCardPhotosListener listener;
    private boolean isCanceled = false;
    /**
     * Holds the card id and the two photos, which are read only when the task runs in the
     * background.
     */
    private final TallatiaApiWalletSendCardPhotosData data;
    /**
     * Width value handed unchanged to the engine's addCardPhoto call together with the photos.
     */
    private int mBitmapWidth;

    public TallatiaApiWalletSendCardPhotosTask(TallatiaApiWalletSendCardPhotosListener listener, TallatiaApiWalletSendCardPhotosData cardPhotosData, int bitmapWidth) {
        this.listener = listener;
        this.data = cardPhotosData;
        this.mBitmapWidth = bitmapWidth;
    }

    /**
     * Does not stop the upload; it only keeps the status callback from firing.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Resets the flag, so a cancelTask call made before execute has no effect on this run.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected TallatiaApiHttpEngineAddCardPhotoResponse doInBackground(Void... voids) {

        // Sends the card id, the front photo, the back photo and the width in a single engine
        // call.
        return TallatiaApiEngine.getHttpEngine().addCardPhoto(data.getCardId(), data.getCardFront(), data.getCardBack(), mBitmapWidth);

    }

    @Override
    protected void onPostExecute(TallatiaApiHttpEngineAddCardPhotoResponse response) {
        // Called before the cancel check, so the listener's progress state ends in both cases.
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case 1:
                    listener.onStatusOk();
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 6:
                    listener.onStatusNotYourCard();
                    break;
                case 3:
                    listener.onStatusBadImage();
                    break;
                // Statuses other than 1, 3, 5 and 6, for example 2, are reported as an unexpected
                // error.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
