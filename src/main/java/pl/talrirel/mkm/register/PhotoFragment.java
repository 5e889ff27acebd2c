/*
 * Extends the form page with up to two photos, a front and a back, stored in the form under
 * photoTag. onResume turns the stored value into a list of bitmaps and shows them on the two image
 * buttons. The stored value can be a data-URI String, a JSONObject with two Base64 images, or a
 * list; in profile editing the strings are downloaded with GetPhoto instead. Tapping a button
 * opens a popup to take a photo, pick one from the gallery, or remove it. A taken or picked image
 * goes through MyCropActivity before it reaches updateFormPhoto. isFrontPicture records which
 * button started the chain, because the results arrive later in onActivityResult.
 */
package pl.talrirel.mkm.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.R;
import pl.talrirel.mkm.api.Server;
import pl.talrirel.photoandcrop.CameraActivity;
import pl.talrirel.photoandcrop.MyCropActivity;

/**
 * Overrides onClick, so FormFragment's checkbox saving does not run for widgets that use this
 * fragment as their click listener.
 */
public class PhotoFragment extends FormFragment implements View.OnClickListener {

    /**
     * Request codes that tell the results apart in onActivityResult; both the camera and the
     * gallery lead on to a crop request.
     */
    private static final int REQUEST_TAKE_PICTURE = 2;
    private static final int REQUEST_SELECT_PICTURE = 1;
    private static final int REQUEST_CROP_PICTURE = 3;
    /**
     * Compared by identity in onClick; any clicked view other than frontPhoto counts as the back
     * photo.
     */
    protected ImageButton frontPhoto;
    protected ImageButton backPhoto;
    protected String photoTag;
    /**
     * Tracks whether each side holds a photo; frontAdded is passed to the activity after each crop
     * result.
     */
    protected boolean frontAdded = false;
    protected boolean backAdded = false;
    /**
     * Index 0 is the front photo and index 1 the back; onResume fills both slots with null when
     * nothing is stored.
     */
    protected ArrayList<Bitmap> photos = new ArrayList<>();
    private boolean isFrontPicture = true;
    /**
     * When true, the camera is asked for the front lens and the front photo is shown without
     * rotation.
     */
    protected boolean userPicture = false;
    /**
     * Zero means free cropping; any other value is passed to the crop screen as a fixed aspect
     * ratio.
     */
    protected float aspectRatio = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calls super so formItems is recreated; the subclass must still set view before it is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Holds a String, a JSONObject or a list of bitmaps, and is normalised into an ArrayList
        // of bitmaps below.
        Object value = null;
        if (!updateProfile) {
            value = form.getValue(photoTag);
        } else {
            value = editForm.getValue(photoTag);
        }

        if (value instanceof String) {
            if (updateProfile) {
                try {
                    // get() blocks the UI thread until the download finishes. An interruption or
                    // failure leaves value null, so no photo is shown.
                    Bitmap bitmap = new GetPhoto().execute(value.toString()).get();
                    value = new ArrayList<Bitmap>();
                    ((ArrayList<Bitmap>) value).add(0, bitmap);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    value = null;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    value = null;
                }
            } else {
                // Only the text after the first comma is decoded; for "data:image/png;base64,AAAA"
                // that is "AAAA".
                byte[] bitmapArray = Base64.decode((form.getValue(photoTag).toString()).split(",")[1], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                value = new ArrayList<>();
                ((ArrayList<Bitmap>) value).add(0, bitmap);
            }
        }

        // If reading the first key throws, the second is not read and both strings stay empty.
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            String frontPhoto = "";
            String backPhoto = "";
            try {
                frontPhoto = object.getString("106");
                backPhoto = object.getString("107");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Bitmap frontBitmap;
            Bitmap backBitmap;

            if (!updateProfile) {
                byte[] front = Base64.decode(frontPhoto, Base64.DEFAULT);
                byte[] back = Base64.decode(backPhoto, Base64.DEFAULT);
                frontBitmap = BitmapFactory.decodeByteArray(front, 0, front.length);
                backBitmap = BitmapFactory.decodeByteArray(back, 0, back.length);
                value = new ArrayList<Bitmap>();
                ((ArrayList<Bitmap>) value).add(0, frontBitmap);
                ((ArrayList<Bitmap>) value).add(1, backBitmap);
            } else {
                // In profile editing these strings are the photos' addresses; they are downloaded.
                try {
                    frontBitmap = new GetPhoto().execute(frontPhoto).get();
                    backBitmap = new GetPhoto().execute(backPhoto).get();
                    value = new ArrayList<Bitmap>();
                    ((ArrayList<Bitmap>) value).add(0, frontBitmap);
                    ((ArrayList<Bitmap>) value).add(1, backBitmap);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    value = null;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    value = null;
                }
            }
        }

        // A null here means no stored photo or a failed download.
        ArrayList<Bitmap> passedPhotos = ((ArrayList<Bitmap>) value);

        // With no stored photo and an empty list, two null slots are added so the later get(0)
        // calls work.
        if (passedPhotos != null) {
            photos = passedPhotos;
            if (photos.size() > 0 && photos.get(0) != null) {

                if (!userPicture) {
                    // Portrait photos are turned 90 degrees counter-clockwise for display only; a
                    // 600x800 bitmap is shown as 800x600, and the list keeps the original.
                    if (photos.get(0).getWidth() < photos.get(0).getHeight()) {
                        Bitmap rotatedPhoto = rotatePhoto(photos.get(0));
                        frontPhoto.setImageBitmap(rotatedPhoto);
                    } else {
                        frontPhoto.setImageBitmap(photos.get(0));
                    }
                } else {
                    frontPhoto.setImageBitmap(photos.get(0));

                }
                frontAdded = true;
            }

            if (photos.size() > 1 && photos.get(1) != null) {
                if (photos.get(1).getWidth() < photos.get(1).getHeight()) {
                    Bitmap rotatedPhoto = rotatePhoto(photos.get(1));
                    backPhoto.setImageBitmap(rotatedPhoto);
                } else {
                    backPhoto.setImageBitmap(photos.get(1));
                }
                backAdded = true;
            }
        } else if (photos.size() == 0) {
            photos.add(0, null);
            photos.add(1, null);
        }

        // In profile editing, loaded photos are passed on to updateFormPhoto. A single photo is
        // passed as the front, and two are passed only when both are non-null.
        if (updateProfile) {
            if (photos.get(0) != null && photos.size() == 1) {
                updateFormPhoto(true, photos.get(0));
            } else if (photos.size() > 1 && photos.get(0) != null && photos.get(1) != null) {
                updateFormPhoto(true, photos.get(0));
                updateFormPhoto(false, photos.get(1));
            }
        }
    }

    @Override
    public void onClick(View view) {

        if (view == frontPhoto) {
            isFrontPicture = true;
        } else {
            isFrontPicture = false;
        }

        PopupMenu menu = new PopupMenu(getActivity(), view);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.photo_menu_popup, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Any item other than take or gallery removes the photo: it clears the side's flag
                // and passes null to updateFormPhoto.
                if (item.getItemId() == R.id.menu_photo_take) {
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    if (userPicture) {
                        intent.putExtra("FRONT_CAMERA", true);
                    }

                    startActivityForResult(intent, REQUEST_TAKE_PICTURE);

                } else if (item.getItemId() == R.id.menu_photo_gallery) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_PICTURE);
                } else {
                    if (isFrontPicture) {
                        frontAdded = false;
                    } else {
                        backAdded = false;
                    }
                    updateFormPhoto(isFrontPicture, null);
                }

                return true;
            }
        });

        menu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TAKE_PICTURE) {

            // The camera returns the saved file path in an extra, which is forwarded to the crop
            // screen.
            if (resultCode == CameraActivity.RESULT_PICTURE_SAVED) {
                Intent intent = new Intent(getActivity(), MyCropActivity.class);
                intent.putExtra("pl.talrirel.extra.string.photo.url", data.getStringExtra("pl.talrirel.photoandcrop.extra.string.photo.url"));

                if(aspectRatio!=0.0f){
                    intent.putExtra("FIXED_ASPECT",aspectRatio);
                }

                startActivityForResult(intent, REQUEST_CROP_PICTURE);
            }
        } else if (requestCode == REQUEST_SELECT_PICTURE) {
            // The gallery returns a content URI, passed to the crop screen as a string.
            if (resultCode == getActivity().RESULT_OK) {
                Intent intent = new Intent(getActivity(), MyCropActivity.class);
                intent.putExtra("pl.talrirel.extra.string.photo.url", data.getData().toString());
                if(aspectRatio!=0.0f){
                    intent.putExtra("FIXED_ASPECT",aspectRatio);
                }

                startActivityForResult(intent, REQUEST_CROP_PICTURE);
            }
        } else if (requestCode == REQUEST_CROP_PICTURE) {
            // The cropped image is read from a temporary file path. After any crop result,
            // including a cancelled one, frontAdded is reported to the activity as the
            // profile-photo-edited flag.
            if (resultCode == getActivity().RESULT_OK) {
                String imagePath = data.getStringExtra("pl.talrirel.extra.string.temp.cropped.image.path");


                    if (isFrontPicture) {
                        frontAdded = true;
                        updateFormPhoto(isFrontPicture, BitmapFactory.decodeFile(imagePath));
                    } else {
                        backAdded = true;
                        updateFormPhoto(isFrontPicture, BitmapFactory.decodeFile(imagePath));
                    }
            }
            ((RegisterActivity)getActivity()).setProfilePhotoEdited(frontAdded);
        }
    }

    /**
     * Builds a new bitmap rotated by -90 degrees, with filtering turned on.
     */
    private Bitmap rotatePhoto(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Encodes as PNG, which ignores the quality argument; Base64.DEFAULT inserts line breaks into
     * the output.
     */
    private String BitmapToBase64(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Hook with no body here; it gets the side and the bitmap, or null when that side's photo was
     * removed.
     */
    public void updateFormPhoto(boolean isFrontPhoto, Bitmap bitmap) {

    }

    /**
     * Downloads one image from the first given address through Server.getImageFromUrl; onResume
     * waits for it with get().
     */
    protected class GetPhoto extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {

            return Server.getImageFromUrl(urls[0]);
        }
    }
}
