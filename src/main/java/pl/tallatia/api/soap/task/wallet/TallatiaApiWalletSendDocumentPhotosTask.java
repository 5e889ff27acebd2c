/*
 * Uploads two document photo files through the shared HTTP engine off the UI thread and reports
 * the result to a listener. On success the listener receives the ids from the response. The
 * listener gets a start notice, an end notice, and, unless the task was cancelled during the
 * upload, one status callback.
 */
package pl.tallatia.api.soap.task.wallet;

import android.os.AsyncTask;

import pl.tallatia.api.http.wallet.TallatiaApiHttpEngineAddDocumentPhotoResponse;
import pl.tallatia.api.soap.data.wallet.TallatiaApiWalletSendDocumentPhotosData;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.wallet.TallatiaApiWalletSendDocumentPhotosListener;

public class TallatiaApiWalletSendDocumentPhotosTask extends AsyncTask<Void, Void, TallatiaApiHttpEngineAddDocumentPhotoResponse> {

    private TallatiaApiWalletSendDocumentPhotosListener listener;
    private boolean isCanceled = false;
    /**
     * Holds the two files to upload; they are read only when the background step runs.
     */
    private final TallatiaApiWalletSendDocumentPhotosData data;
    /**
     * Width passed through unchanged to addDocumentPhoto.
     */
    private int mBitmapWidth;

    public TallatiaApiWalletSendDocumentPhotosTask(TallatiaApiWalletSendDocumentPhotosListener listener,
                                                TallatiaApiWalletSendDocumentPhotosData documentPhotosData,
                                                int bitmapWidth) {
        this.listener = listener;
        this.data = documentPhotosData;
        this.mBitmapWidth = bitmapWidth;
    }

    /**
     * Only blocks the status callback; the files are still uploaded.
     */
    public void cancelTask() {
        this.isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        // Clears the flag so that a cancel made before execute is not applied to this run.
        this.isCanceled = false;
        this.listener.onTaskStart();
    }

    @Override
    protected TallatiaApiHttpEngineAddDocumentPhotoResponse doInBackground(Void... voids) {

        // The first and second files go to the engine in that order, followed by the width.
        return TallatiaApiEngine.getHttpEngine().addDocumentPhoto(data.getFileFirst(),
                data.getFileSecond(), mBitmapWidth);

    }

    @Override
    protected void onPostExecute(TallatiaApiHttpEngineAddDocumentPhotoResponse response) {
        listener.onTaskEnd();

        if (!isCanceled) {
            switch (response.getStatus()) {
                case 1:
                    // Only the success status hands back the ids from the response, which the
                    // caller can use to refer to the uploaded photos.
                    listener.onStatusOk(response.getIds());
                    break;
                case 5:
                    listener.onStatusSessionExpired();
                    break;
                case 3:
                    listener.onStatusBadImage();
                    break;
                // Covers every status other than 1, 3 and 5, including 2.
                default:
                    listener.onUnexpectedError();
                    break;
            }
        }
    }
}
