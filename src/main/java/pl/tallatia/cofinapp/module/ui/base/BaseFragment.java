/*
 * Fragment counterpart of BaseActivity: the same toast, dialog and field-error helpers, built on
 * the host activity from getActivity(), plus toolbar setup and fragment swapping. The toolbar and
 * container id are static, so one value is shared by every BaseFragment instance and stays set
 * across screens. setToolbar and setContainerId fill them in for hosts that
 * initializeToolbarForView and startNewFragment do not recognise. The fragment must be attached
 * when these helpers run, because they go through getActivity().
 */
package pl.tallatia.cofinapp.module.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.devspark.appmsg.AppMsg;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.ui.cardsListActivity.CardsListActivity;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;

public class BaseFragment extends Fragment {

    private MaterialDialog progressDialog;
    private MaterialDialog simpleDialog;

    /**
     * Static: whichever fragment last set or looked up the toolbar decides what every other
     * fragment gets from getToolbar.
     */
    public static Toolbar toolbar;
    public static Integer containerId;

    /**
     * Takes the toolbar from CofMainActivity or CardsListActivity; for any other host it keeps the
     * static toolbar set earlier by setToolbar. It then clears the menu, inflates menuId and
     * installs the listener, so each call fully replaces the previous fragment's menu. title is a
     * string resource id, and null keeps the current title. If no toolbar is available, the null
     * access is caught and logged, and null is returned.
     */
    public Toolbar initializeToolbarForView(int menuId, Toolbar.OnMenuItemClickListener listener, Integer title) {
        try {
            if (getActivity() instanceof CofMainActivity) {
                toolbar = ((CofMainActivity) getActivity()).getToolbar();
            } else if (getActivity() instanceof CardsListActivity) {
                toolbar = ((CardsListActivity) getActivity()).getToolbar();
            }
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuId);
            toolbar.setOnMenuItemClickListener(listener);
            if (title != null) {
                toolbar.setTitle(title.intValue());
            }
        } catch (Exception e) {
            Log.e("BaseFragment", "Toolbar got here from other module/activity, and it was unable to set card module toolbar, use \"setToolbar(toolbar)\" before start");
        }

        return toolbar;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar tb) {
        BaseFragment.toolbar = tb;
    }

    public Integer getContainerId() {
        return containerId;
    }

    public void setContainerId(Integer id) {
        BaseFragment.containerId = id;
    }

    /**
     * The container id comes from the static containerId when it is set, but a CardsListActivity
     * host always overrides it with the cards-list frame. For example, containerId set to some
     * frame inside CardsListActivity still replaces into the cards-list frame, while the same
     * value in another activity is used as given. Back stack and arguments behave as in
     * BaseActivity.startNewFragment.
     */
    public void startNewFragment(Fragment fragment, boolean useBackStack, String name, Bundle arguments) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        int id = 0;
        try {
            if (containerId != null) {
                id = containerId;
            }
            if (getActivity() instanceof CardsListActivity) {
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

    public static int getResourceId(Context context) {
        String pkgName = context.getPackageName();
        return context.getResources().getIdentifier(pkgName, "android:id", null);
    }

    public void showConfirmToast(String message) {
        AppMsg.makeText(getActivity(), message, AppMsg.STYLE_CONFIRM).show();
    }

    public void showConfirmToast(int resId) {
        AppMsg.makeText(getActivity(), resId, AppMsg.STYLE_CONFIRM).show();
    }

    public void showInfoToast(String message) {
        AppMsg.makeText(getActivity(), message, AppMsg.STYLE_INFO).show();
    }

    public void showInfoToast(int resId) {
        AppMsg.makeText(getActivity(), resId, AppMsg.STYLE_INFO).show();
    }

    /**
     * No earlier dialog is dismissed first; the field is overwritten, so hideProgressDialog
     * reaches only the most recent one.
     */
    public void showProgressDialog(String title, String text) {
        progressDialog = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(text)
                .cancelable(false)
                .theme(Theme.LIGHT)
                .progress(true, 0)
                .show();
    }

    public void showDefaultProgressDialog() {
        showProgressDialog(R.string.general_please_wait, R.string.general_data_processing);
    }

    /**
     * The field is null before the first show; the exception is caught and nothing happens.
     */
    public void hideProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) { }
    }

    /**
     * Resolves both ids through the fragment's resources, which requires the fragment to be
     * attached.
     */
    public void showProgressDialog(int title, int text) {
        showProgressDialog(getResources().getString(title), getResources().getString(text));
    }

    public void showSimpleDialog(int title, int text) {
        showSimpleDialog(getResources().getString(title), getResources().getString(text));
    }

    /**
     * Cancelable OK dialog; the field keeps only the latest one for hideSimpleDialog.
     */
    public void showSimpleDialog(String title, String text) {
        simpleDialog = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(text)
                .positiveText(R.string.general_ok_capital)
                .theme(Theme.LIGHT)
                .show();
    }

    public void hideSimpleDialog() {
        try {
            simpleDialog.dismiss();
        } catch (Exception e) { }
    }

    /**
     * Requires the view to sit in a TextInputLayout (inside its input frame); otherwise nothing happens.
     */
    public static void showFieldError(View view, int resId) {
        try {
            ((TextInputLayout) view.getParent().getParent()).setErrorEnabled(true);
            ((TextInputLayout) view.getParent().getParent()).setError(view.getContext().getResources().getString(resId));
        } catch (Exception e) { }
    }

    /**
     * Reverses showFieldError: it clears the text, then disables the error area, and is silently
     * ignored outside a TextInputLayout.
     */
    public static void hideFieldError(View view) {
        try {
            ((TextInputLayout) view.getParent().getParent()).setError("");
            ((TextInputLayout) view.getParent().getParent()).setErrorEnabled(false);
        } catch (Exception e) { }
    }
}
