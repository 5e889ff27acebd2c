/*
 * Builds the profile-picture registration step on top of PhotoFragment. In update-profile mode it
 * downloads the current photo from the "imageUrl" argument and shows it once loaded. It sets
 * userPicture and aspectRatio for later photo picks. updateFormPhoto scales a picked front photo
 * to 492×610 and stores the photo list in the form selected by updateProfile.
 */
package pl.talrirel.mkm.register;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import pl.talrirel.mkm.R;

public class RegisterAddPictureFragment extends PhotoFragment {

    /**
     * Equals SIZE's height over width: 610 / 492 ≈ 1.2398374.
     */
    private final static float RATIO = 1.2398374F;

    private final static int[] SIZE = {492, 610};

    public RegisterAddPictureFragment() {
    }

    public static RegisterAddPictureFragment newInstance() {
        return new RegisterAddPictureFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.photoTag = "UserDetails.profile_photo";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_register_add_picture, container, false);

        this.updateProfile = getArguments().getBoolean("updateProfile");

        frontPhoto = (ImageButton) view.findViewById(R.id.add_photo_button);

        if(updateProfile) {

            // The photo is downloaded in the background and shown once it arrives, if the page is
            // still there.
            new GetPhoto() {
                @Override
                protected void onPostExecute(Bitmap photo) {
                    // The download can finish after the fragment is detached; without this check,
                    // the resource lookup in checkAndShowUserPhoto would fail.
                    if (isAdded()) {
                        checkAndShowUserPhoto(photo);
                    }
                }
            }.execute(getArguments().getString("imageUrl"));

        }

        frontPhoto.setOnClickListener(this);

        // These are set after the download starts, so they apply to every later photo pick, not
        // to the one shown here.
        userPicture = true;

        aspectRatio = RATIO;

        return view;
    }

    private void checkAndShowUserPhoto(Bitmap photo) {

        if (photo != null) {
            frontPhoto.setImageBitmap(photo);
        } else {
            // A null result, such as a failed download, shows the default button image.
            frontPhoto.setImageDrawable(getResources().getDrawable(R.mipmap.button_foto));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public boolean isPhotoSet() {
        // Only the front photo counts; this page has no back photo.
        return frontAdded;
    }

    public void addPhoto() {
        // Runs the same listener as a user tap, so onCreateView must have run first.
        frontPhoto.callOnClick();
    }

    @Override
    public void updateFormPhoto(boolean front, Bitmap photo) {

        if (front) {

            if (photo != null) {
                // Scales to exactly 492×610 whatever the source shape; false skips filtering.
                // Back-photo updates are ignored entirely.
                Bitmap scaledPhoto = Bitmap.createScaledBitmap(photo, SIZE[0], SIZE[1], false);
                photos.set(0, scaledPhoto);
            } else {
                photos.set(0, null);
                frontPhoto.setImageResource(R.mipmap.button_foto);
            }

            if (this.updateProfile == false) {
                ((RegisterActivity) getActivity()).getForm().setValue(this.photoTag, this.photos);
            } else {
                ((RegisterActivity) getActivity()).getEditForm().setValue(this.photoTag, this.photos);
            }
        }
    }
}
