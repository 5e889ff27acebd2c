package pl.talrirel.photoandcrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;

/**
 * Activity do przycinania zdjęcia: pokazuje zdjęcie w MyCropView, a po przycięciu zwraca ścieżkę
 * pliku z wycinkiem.
 */
public class MyCropActivity extends AppCompatActivity implements MyCropView.OnCropViewImageOperationsListener {

    /** Zdjęcie do przycięcia: Uri (content://, file://) albo bezwzględna ścieżka pliku. */
    public static final String EXTRA_STRING_PHOTO_URL = "pl.talrirel.extra.string.photo.url";
    /** Stała proporcja wysokości do szerokości wycinka (float); brak oznacza dowolną. */
    public static final String EXTRA_FIXED_ASPECT = "FIXED_ASPECT";
    /** Wynik: ścieżka pliku z przyciętym zdjęciem. */
    public static final String EXTRA_STRING_TEMP_CROPPED_IMAGE_PATH = "pl.talrirel.extra.string.temp.cropped.image.path";

    private MyCropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_crop);

        cropView = (MyCropView) findViewById(R.id.crop_view);
        cropView.setAspectRatio(getIntent().getFloatExtra(EXTRA_FIXED_ASPECT, 0f));

        String url = getIntent().getStringExtra(EXTRA_STRING_PHOTO_URL);
        if (url == null) {
            finish();
            return;
        }
        // MyCropView reads through the ContentResolver, so a plain path becomes a file Uri
        Uri uri = url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
        cropView.loadBitmapAsync(uri, this);
    }

    /**
     * Przytnij, wywoływane z przycisku użytkownika (aktywnego po wczytaniu zdjęcia).
     */
    public void buttonCropOnClick(View view) {
        view.setEnabled(false);
        cropView.crop(this);
    }

    /**
     * Called on the UI thread once the photo is read; a photo that can't be read ends the
     * activity without a result.
     */
    @Override
    public void bitmapLoaded(MyCropView myCropView, final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                cropView.invalidate();
                findViewById(R.id.button_crop).setEnabled(true);
            }
        });
    }

    /**
     * Called on a background thread once the cut-out is written.
     */
    @Override
    public void imageSaved(MyCropView myCropView, final String imagePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra(EXTRA_STRING_TEMP_CROPPED_IMAGE_PATH, imagePath);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
