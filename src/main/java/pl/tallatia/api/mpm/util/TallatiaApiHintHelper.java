package pl.tallatia.api.mpm.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows the hint of a form field when its "?" button is tapped.
 */
public class TallatiaApiHintHelper {

    private final Context mContext;
    private final ArrayList<HintItem> mItems = new ArrayList<HintItem>();

    public TallatiaApiHintHelper(Context context) {
        mContext = context;
    }

    /**
     * Items are never removed; each call adds one more.
     */
    public void addHintItem(HintItem item) {
        mItems.add(item);
    }

    /**
     * Toasts the hint of the tapped button.
     */
    public void showToast(View view) {
        for (HintItem item : mItems) {
            // Matched by identity; a view that was not registered shows nothing, and with
            // duplicates the first one wins.
            if (item.mView == view) {
                Toast.makeText(mContext, item.mStringRes, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    public static class HintItem {
        private final View mView;
        private final int mStringRes;

        /**
         * The listener is set on the button; it calls back {@link TallatiaApiHintHelper#showToast}.
         */
        public HintItem(Context context, View view, View.OnClickListener listener, int stringRes) {
            mView = view;
            mStringRes = stringRes;
            view.setOnClickListener(listener);
        }
    }
}
