/*
 * Gives every activity that extends it shared UI helpers: AppMsg toast banners in confirm and info
 * styles, MaterialDialog progress and message dialogs, fragment swapping into the activity's frame
 * container, inline errors on TextInputLayout fields, and a 3-D Secure SSL dialog. Each kind of
 * dialog is kept in its own field so that a later hide call can dismiss it, so the show and hide
 * methods of one kind are used in pairs. The static helpers work only on the view or activity
 * passed in and keep no state.
 */
package pl.tallatia.cofinapp.module.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.devspark.appmsg.AppMsg;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Each field holds only the latest dialog of its kind and stays null until the matching show
     * method first runs.
     */
    private MaterialDialog progressDialog;
    private MaterialDialog simpleDialog;
    private MaterialDialog webViewDialog;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Looks up a resource whose name is the package name, with type string "android:id" and no
     * default package; getIdentifier returns 0 when nothing matches.
     */
    public static int getResourceId(Context context) {
        String pkgName = context.getPackageName();
        return context.getResources().getIdentifier(pkgName, "android:id", null);
    }

    public void showConfirmToast(String message) {
        AppMsg.makeText(this, message, AppMsg.STYLE_CONFIRM).show();
    }

    public void showConfirmToast(int resId) {
        AppMsg.makeText(this, resId, AppMsg.STYLE_CONFIRM).show();
    }

    /**
     * Replaces whatever fragment is in the container with the given one. CofMainActivity uses its
     * own frame and every other subclass uses the cards-list frame. With useBackStack the
     * transaction is recorded under name, so Back restores the previous fragment; without it the
     * old fragment is dropped. Arguments are attached only when non-null, so a null leaves any
     * arguments already on the fragment in place.
     */
    public void startNewFragment(Fragment fragment, boolean useBackStack, String name, Bundle arguments) {
        FragmentManager fm = this.getSupportFragmentManager();
        int id = 0;
        try {
            if (this instanceof CofMainActivity) {
                id = R.id.cof_main_activity_fl_container;
            } else {
                id = R.id.cards_list_activity_frame_container;
            }
        } catch (Exception e) {
        }
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        if (useBackStack) {
            fm.beginTransaction().replace(id, fragment).addToBackStack(name).commit();
        } else {
            fm.beginTransaction().replace(id, fragment).commit();
        }
    }

    public void showInfoToast(String message) {
        AppMsg.makeText(this, message, AppMsg.STYLE_INFO).show();
    }

    public void showInfoToast(int resId) {
        AppMsg.makeText(this, resId, AppMsg.STYLE_INFO).show();
    }

    /**
     * Each call dismisses a dialog that is still showing before building a new one, so
     * hideProgressDialog always reaches the one on screen.
     */
    public void showProgressDialog(String title, String text) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The spinner is indeterminate (progress(true, 0)) and non-cancelable, so Back or an
        // outside tap cannot close it; only hideProgressDialog removes it.
        progressDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(text)
                .cancelable(false)
                .theme(Theme.LIGHT)
                .progress(true, 0)
                .show();
    }

    /**
     * Uses the generic please-wait title and data-processing text through the int overload, which
     * resolves both strings.
     */
    public void showDefaultProgressDialog() {
        showProgressDialog(R.string.general_please_wait, R.string.general_data_processing);
    }

    /**
     * Before any showProgressDialog call the field is null; the resulting exception is caught, so
     * the call then does nothing.
     */
    public void hideProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * A second call while the web-view dialog is still on screen keeps the existing one and builds
     * nothing, so repeated calls show a single spinner.
     */
    public void showWebViewProgressDialog() {
        if (webViewDialog != null && webViewDialog.isShowing()) {
            return;
        } else {
            webViewDialog = new MaterialDialog.Builder(this)
                    .title(R.string.general_please_wait)
                    .content(R.string.general_data_processing)
                    .cancelable(false)
                    .theme(Theme.LIGHT)
                    .progress(true, 0)
                    .show();
        }
    }

    /**
     * Handles a null field the same way as hideProgressDialog: the exception is caught and nothing
     * happens.
     */
    public void hideWebViewProgressDialog() {
        try {
            webViewDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Resolves both string resource ids before delegating; an unknown id makes getString throw,
     * and nothing here catches it.
     */
    public void showProgressDialog(int title, int text) {
        showProgressDialog(getResources().getString(title), getResources().getString(text));
    }

    public void showSimpleDialog(int title, int text) {
        showSimpleDialog(getResources().getString(title), getResources().getString(text));
    }

    /**
     * Cancelable message dialog with one OK button that closes it; a new call overwrites the
     * field, so hideSimpleDialog reaches only the most recent dialog.
     */
    public void showSimpleDialog(String title, String text) {
        simpleDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(text)
                .positiveText(R.string.general_ok_capital)
                .theme(Theme.LIGHT)
                .show();
    }

    public void hideSimpleDialog() {
        try {
            simpleDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Only works when the view sits in a TextInputLayout, whose input frame is its direct parent;
     * anywhere else, or with an unknown resId, it is silently ignored.
     */
    public static void showFieldError(View view, int resId) {
        try {
            ((TextInputLayout) view.getParent().getParent()).setErrorEnabled(true);
            ((TextInputLayout) view.getParent().getParent()).setError(view.getContext().getResources().getString(resId));
        } catch (Exception e) { }
    }

    /**
     * Clears the message before turning error mode off, using the same parent-of-parent lookup and
     * silent failure as showFieldError.
     */
    public static void hideFieldError(View view) {
        try {
            ((TextInputLayout) view.getParent().getParent()).setError("");
            ((TextInputLayout) view.getParent().getParent()).setErrorEnabled(false);
        } catch (Exception e) { }
    }

    /**
     * Non-cancelable prompt shown for an SSL error during 3-D Secure, so the user has to pick one
     * of its two buttons before the pending SslErrorHandler gets a decision.
     */
    public static void show3DSDialogInfo(Activity activity, final SslErrorHandler handler) {
        MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .content(R.string.dialog_3ds_security_info)
                .positiveText(R.string.general_ok_capital)
                .negativeText(R.string.general_cancel)
                .cancelable(false)
                .theme(Theme.LIGHT)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancels the pending SSL load and then leaves the screen through the
                        // activity's own back handling.
                        handler.cancel();
                        activity.onBackPressed();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        handler.cancel();
                    }
                })
                .build();
        dialog.show();
    }
}
