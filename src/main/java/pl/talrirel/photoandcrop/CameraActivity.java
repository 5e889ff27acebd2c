package pl.talrirel.photoandcrop;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Activity do robienia zdjęcia z uzyciem kamery
 */
public class CameraActivity extends AppCompatActivity {

    public static final String EXTRA_STRING_PHOTO_URL = "pl.talrirel.photoandcrop.extra.string.photo.url";

    /**
     * Result codes passed to setResult. The EXTRA_STRING_PHOTO_URL extra carries either a content
     * Uri string or a file path.
     */
    public static final int RESULT_PICTURE_SAVED = 101;      // Zdjęcie zostało zapisane
    public static final int RESULT_PICTURE_NOT_SAVED = 102;  // Nie udało się zapisać zdjęcia

    /**
     * Stałe określające zgody
     */
    private static final int CAMERA_PERMISSION = 0;         // Zgoda na uzywanie kamery
    private static final int WRITE_STORAGE_PERMISSION = 1;  // Zgoda na zapisanie pliku na dysku

    /**
     * Tag klasy
     */
    private static final String TAG = "CameraActivity";

    /**
     * Zmienne używane do obsługi kamery
     */
    private int frontFacingCameraId = 0;
    private int backFacingCameraId = 0;
    /**
     * All camera ids default to 0. If a facing is missing, its id stays 0 and both choices may
     * open the same camera.
     */
    private int currentCameraId = 0;

    /**
     * Zmienne przechowujące podgląd kamery
     * i obiekt kamery
     */
    private CameraPreview cameraPreview; // Podgląd - CameraPreview.java
    private RelativeLayout cameraLayout; // Widok na którym wyświetllona zostanie Kamera i jej podgląd

    /**
     * Metoda onCreate dla Activity
     *
     * @param savedInstanceState - zmienna przechowująca wartości w przypadku procesu odtwarzania Activity z zapisu
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // Znajdź i przypisz do zmiennych odpowiednie kamery
        findCameraIDs();

        // Utwórz katalog "Camera" w katalogu DCIM
        fixMediaDir();

        // Odbierz zmienne przekazane przez Intent
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // A missing "FRONT_CAMERA" extra reads as false, so the back camera is the default.
            if (extra.getBoolean("FRONT_CAMERA")) {
                // Zdjęcie ma być zrobione przy użyciu kamery przedniej
                currentCameraId = frontFacingCameraId;
            } else {
                // Zdjęcie ma być zrobione przy użyciu kamery tylnej
                currentCameraId = backFacingCameraId;
            }
        } else {
            // Zdjęcie ma być zrobione przy pomocy kamery tylnej
            currentCameraId = backFacingCameraId;
        }

        // Ustaw na pełen ekran
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Ukryj ActionBar
            actionBar.hide();
        }
    }

    /**
     * Sprawdza uprawnienia dostepu kamery
     * Jeśli nie zostaly przyznane zapytuje użytkownika
     *
     * @return zwraca czy zostalo przyznane uprawnienie
     */
    private boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Returns false at once. The preview is created later, in onRequestPermissionsResult,
            // if the user grants access.
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA }, CAMERA_PERMISSION);

            return false;
        } else {

            return true;
        }
    }

    /**
     * Obsluga wyniku okna dialogowego zapytania o uprawnienie dostepu
     *
     * @param requestCode - identyfikator zapytania
     * @param permissions - zadeklarowane uprawnienia
     * @param grantResults - przyznane uprawnienia
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // An empty grantResults array, which happens when the request is interrupted, is
                // treated as a denial and closes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uprawnienie dla kamery zostalo nadane - tworzenie podgladu
                    createCameraPreview();
                } else {
                    // Uprawnienie dla kamery nie zostalo nadane - zamknij aktywnosc, robienie zdjec nie bedzie wowczas dzialac
                    CameraActivity.this.finish();
                }
                break;
            }
            // A storage grant does not take the photo. The user must press the shutter button
            // again.
            case WRITE_STORAGE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Tutaj nie ma potrzeby jeszcze co robic
                    Toast.makeText(this, R.string.permission_write_storage_granted_msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.permission_write_storage_warning, Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    private boolean checkStoragePermission() {


        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Nie przydzielono uprawnienie - zapytaj uzytkownika
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, WRITE_STORAGE_PERMISSION);

            return false;
        } else {
            // Zostala nadana juz zgoda by zapisac plik
            return true;
        }
    }

    /**
     * Implementacja metody onResume dla aktywnosci
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (checkCameraPermission()) {

            // Utwórz podgląd w przypadku nadania uprawnienia
            createCameraPreview();
        }
    }

    /**
     * Implementacja metody onPause dla aktywnosci
     */
    @Override
    protected  void onPause() {
        super.onPause();

        // Zamknij podglad aby zowlnic obiekt który mogl byc przypisany do innej apk
        destroyCameraPreview();
    }

    /**
     * Przelacza kamerę (przednia/tylna), wywolywane z przycisku od Użytkownika
     */
    public void buttonChangeCameraOnClick(View view) {

        // Zamknij bieżący podgląd i zrób nowy z wybraną kamerą
        destroyCameraPreview();

        // With one camera both ids are 0, so this toggle always selects the same device.
        if (currentCameraId == backFacingCameraId) {

            // Teraz przedni aparat
            currentCameraId = frontFacingCameraId;
        } else {

            // Teraz tylny aparat
            currentCameraId = backFacingCameraId;
        }

        createCameraPreview();
    }

    /**
     * Znajduje ID i Facing kamery (przedniej oraz tylniej)
     */
    private void findCameraIDs() {
        int numberOfCameras = Camera.getNumberOfCameras();
        // With several cameras, the loop keeps the last id found for each facing.
        if (numberOfCameras == 1) {

            backFacingCameraId = 0;
            frontFacingCameraId = 0;
        } else {

            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

                    frontFacingCameraId = i;
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                    backFacingCameraId = i;
                }
            }
        }
    }

    /**
     * Utworz nowy podgląd
     */
    private void createCameraPreview() {
        try {

            cameraPreview = new CameraPreview(this, currentCameraId, CameraPreview.LayoutMode.FitToParent);
            cameraLayout = (RelativeLayout) findViewById(R.id.camera_preview);
            // Index 0 puts the preview beneath the layout's other children, so the buttons stay on
            // top.
            cameraLayout.addView(cameraPreview, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Ustawienia kamery
            android.hardware.Camera.Parameters params = cameraPreview.mCamera.getParameters();
            // Continuous-picture focus. setParameters throws a RuntimeException on devices that
            // reject it; the catch below leaves the preview running without these parameters.
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            //powiąż parametry z kamerą
            cameraPreview.mCamera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zniszcz podgląd
     */
    private void destroyCameraPreview() {
        // The null check makes repeated calls harmless, for example in onPause after a switch.
        if (cameraPreview != null) {
            cameraPreview.stop();
            cameraLayout.removeView(cameraPreview);
            cameraPreview = null;
        }
    }

    /**
     * Wykonaj zdjęcie bieżącym obrazem z podglądu
     */
    private void takePhoto() {

        // Wyłącz przycisk i pokaż wskaźnik postępu
        findViewById(R.id.button_take_photo).setEnabled(false);
        // The button is never re-enabled here, because savePicture finishes the activity.
        findViewById(R.id.progress_camera).setVisibility(View.VISIBLE);

        // The capture request runs off the UI thread. The picture callback then hands saving to
        // another background task, so decoding and writing never block the callback.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // Zapytaj o kiedy mozna juz zapisac zdjecie
                cameraPreview.takePhoto(new Camera.PictureCallback() {

                    @Override
                    public void onPictureTaken(final byte[] data, final Camera camera) {

                        // Zapisz zdjecie w tle
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Zapisz zdjecie do zdefiniowanego Uri
                                savePicture(data, camera);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Zapisz obrazek danych w bitmapie do wybranego miejsca
     *
     * @param data - dane zdjecia ktore zostann zapisane
     * @param camera - obiekt kamery
     */
    private void savePicture(byte[] data, Camera camera) {
        // Utwórz zawartość w systemie MediaStore
        ContentValues values = new ContentValues();
        // Orientation 0 is recorded for every photo, because any rotation below is applied to the pixels.
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

        // Bitmapa danych ze zdjecia
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        // Zapisz obrazek do MediaStore / System plików
        Uri uri = null;
        FileOutputStream fileOutputStream = null;
        String absolutePath = null;
        try {

            // Utworz zawartosc MediaStore
            uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (bitmap != null) {

                // Utwórz strumien wyjsciowy (plik wyjsciowy)
                try {
                    // If openOutputStream throws, or returns a stream that is not a
                    // FileOutputStream (the cast fails), the ignored catch leaves the stream null
                    // and the fallback below writes a file instead.
                    fileOutputStream = (FileOutputStream) this.getContentResolver().openOutputStream(uri);
                } catch (Exception ignored) {
                    // Brak strumienia z MediaStore - zapis bezposrednio do pliku ponizej
                }
                if (fileOutputStream == null) {

                    // MediaStore nie zwrocil strumienia - zapisz plik bezposrednio w katalogu Pictures
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    path.mkdirs();
                    // The fallback file is named after the last segment of the MediaStore Uri.
                    File newFile = new File(path, uri.getLastPathSegment());
                    absolutePath = newFile.getAbsolutePath(); // <-- sciezka absolutna pliku
                    // Clearing uri makes the result carry absolutePath instead of a content Uri.
                    uri = null;
                    fileOutputStream = new FileOutputStream(newFile);
                }

                // W orientacji pionowej obroc bitmape o 90 stopni
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    bitmap = rotate(bitmap, 90);
                }

                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(currentCameraId, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // Odbicie bitmapy z kamery przedniej
                    Matrix matrix = new Matrix();
                    // Scaling by (-1, 1) negates the x axis. Translating by the width moves x back
                    // into 0..width, and createBitmap then recomputes the bounds of the
                    // transformed image.
                    matrix.setScale(-1f, 1f);
                    matrix.postTranslate(bitmap.getWidth(), 0f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                try {

                    // Kompresuj i zapisz do pliku
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                } finally {

                    // Zamknij obsluge pliku
                    fileOutputStream.close();
                }

                // Dodaj do bazy danych (tylko zdjęcie zapisane w MediaStore)
                if (uri != null) {
                    long id = ContentUris.parseId(uri);
                    Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    // The micro thumbnail is derived from the mini thumbnail, scaled to 50 by 50
                    // pixels.
                    if (miniThumb != null) {
                        storeThumbnail(getContentResolver(), miniThumb, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
                    }
                }
            } else {

                getContentResolver().delete(uri, null, null);
                uri = null;
            }
        } catch (Exception e) {

            // Any failure deletes the MediaStore row inserted above, so no empty entry remains,
            // and uri and absolutePath become null for the result.
            absolutePath = null;
            if (uri != null) {

                getContentResolver().delete(uri, null, null);
                uri = null;
            }
        }

        Intent intent = new Intent();
        // A non-null uri is reported as its string form. Otherwise the extra holds absolutePath,
        // which is null unless the file fallback ran.
        intent.putExtra(CameraActivity.EXTRA_STRING_PHOTO_URL, (uri != null) ? uri.toString() : absolutePath); // <-- sciezka absolutna pliku

        // A photo saved in MediaStore or through the file fallback reports RESULT_PICTURE_SAVED.
        setResult((uri != null || absolutePath != null) ? RESULT_PICTURE_SAVED : RESULT_PICTURE_NOT_SAVED, intent);
        CameraActivity.this.finish();
    }

    /**
     * Wykonaj zdjęcie, wywolywany z przycisku uzytkownika
     */
    public void buttonTakePhotoOnClick(View view) {
        if (checkStoragePermission()) {

            takePhoto();
        }
    }

    /**
     * Utworzyc katalog 'Camera' w Katalogu DCIM
     * (domyslna ścieżka bazowa aplikacji kamery)
     */
    private void fixMediaDir() {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {

            File cameraDirectory = new File(sdcard, "DCIM/Camera");
            if (!cameraDirectory.exists()) {

                // The return value of mkdirs is ignored. If the directory cannot be created,
                // nothing reports it.
                cameraDirectory.mkdirs();
            }
        }
    }

    /**
     * Obroc bitmapę o zadany kąt
     *
     * @param source - bitmapa referencyjna
     * @param angle - wybrany kąt
     * @return - zwróć obróconą bitmape
     */
    private Bitmap rotate(Bitmap source, int angle) {
        int w = source.getWidth();
        int h = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.setRotate(angle);

        // Utwórz nową bitmapę
        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    /**
     * Utwórz bitmape thumbnail o zadanych wymiarach
     *
     * @param cr - ContentResolver do zapisu miniatury
     * @param source - zrodlowa bitmapa
     * @param id - id identyfikator źródłowej bitmapy
     * @param width - docelowa szerokość bitmapy
     * @param height - docelowa wysokość bitmapy
     * @param kind - rodzaj bitmapy (np. 'MaicroType','MiniType')
     * @return - obrobiona bitmapa (thumbnail)
     */
    private Bitmap storeThumbnail(ContentResolver cr, Bitmap source, long id, float width, float height, int kind) {

        // Utwórz matriks zmiany rozmiaru
        Matrix matrix = new Matrix();

        // Width and height are scaled separately, so the aspect ratio is not kept. For example, a
        // 512x384 source gives factors of about 0.098 and 0.130, and both sides end up near 50.
        float scaleWidth = width / source.getWidth();
        float scaleHeight = height / source.getHeight();
        matrix.setScale(scaleWidth, scaleHeight);

        // Utwórz nową bitmapę ze zmienioną wielkością
        Bitmap storeThumb = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        // Parametry zapisu do bazy danych
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        // The image id is narrowed to int for this column.
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int)id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, storeThumb.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, storeThumb.getWidth());

        Uri uriThumb = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream thumbOut = cr.openOutputStream(uriThumb);
            storeThumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return storeThumb;
        } catch (IOException e) {

            e.printStackTrace();
            return null;
        }
    }

    private File getDir() {

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }
}
