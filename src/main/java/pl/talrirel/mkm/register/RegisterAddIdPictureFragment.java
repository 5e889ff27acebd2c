/*
 * Shows two image buttons for the front and back of an ID card and hands their clicks to this
 * fragment as listener. Each chosen or cleared photo goes into slot 0 or 1 of the inherited photos
 * list, and the whole list is then stored under the "IDPhoto" key. It is stored in the
 * registration form, or in the edit form when the "updateProfile" argument is true.
 */
package pl.talrirel.mkm.register;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import pl.talrirel.mkm.R;

/**
 * Registration step for the ID card: a front and a back photo, stored together in the form's
 * "IDPhoto" array field (front at index 0, back at index 1).
 */
public class RegisterAddIdPictureFragment extends PhotoFragment {

    public RegisterAddIdPictureFragment() {
    }

    public static RegisterAddIdPictureFragment newInstance() {
        return new RegisterAddIdPictureFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the key is in place before onCreateView, since the fragment lifecycle
        // calls onCreate first.
        this.photoTag = "IDPhoto";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_register_add_id_picture, container, false);

        // Picks the form that updateFormPhoto writes to; a missing key reads as false, which means
        // the registration form.
        this.updateProfile = getArguments().getBoolean("updateProfile");

        frontPhoto = (ImageButton) view.findViewById(R.id.add_id_front_photo_button);
        backPhoto = (ImageButton) view.findViewById(R.id.add_id_back_photo_button);

        frontPhoto.setOnClickListener(this);
        backPhoto.setOnClickListener(this);

        return view;
    }

    /**
     * Both sides of the card are needed.
     */
    public boolean isPhotoSet() {
        return frontAdded && backAdded;
    }

    /**
     * Opens the picker of the first side still missing.
     */
    public void addPhoto() {
        // While the front is missing its button is clicked; otherwise the back button is clicked,
        // even when the back is already set.
        if (!frontAdded) {
            frontPhoto.callOnClick();
        } else {
            backPhoto.callOnClick();
        }
    }

    @Override
    public void updateFormPhoto(boolean front, Bitmap photo) {
        if (front) {
            photos.set(0, photo);
            // A null photo clears that side and puts the placeholder image back on its button; a
            // non-null photo leaves the button image untouched here.
            if (photo == null) {
                frontPhoto.setImageResource(R.mipmap.button_id_1);
            }
        } else {
            photos.set(1, photo);
            if (photo == null) {
                backPhoto.setImageResource(R.mipmap.button_id_1);
            }
        }

        // The whole two-slot list is stored on every change, so the form sees both sides after
        // each update.
        if (this.updateProfile == false) {
            ((RegisterActivity) getActivity()).getForm().setValue(this.photoTag, this.photos);
        } else {
            ((RegisterActivity) getActivity()).getEditForm().setValue(this.photoTag, this.photos);
        }
    }
}
