package pl.talrirel.mkm.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.talrirel.mkm.R;

/**
 * One page of the tutorial; the "page" argument (0 to 5) picks its text. The last page also shows
 * the contact e-mail and the developer's page, handled by TutorialActivity.
 */
public class TutorialPageFragment extends Fragment {

    private static final int[] PAGE_TEXTS = {
            R.string.tutorial_page_0,
            R.string.tutorial_page_1,
            R.string.tutorial_page_2,
            R.string.tutorial_page_3,
            R.string.tutorial_page_4,
            R.string.tutorial_page_5
    };

    public TutorialPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A page outside the range of PAGE_TEXTS throws ArrayIndexOutOfBoundsException when the
        // text is set.
        int page = getArguments().getInt("page");
        // Only the last index of PAGE_TEXTS gets the last-page layout, so a page added to the
        // array moves that layout onto it. Both layouts need a tutorial_page_text view.
        int layout = page == PAGE_TEXTS.length - 1 ? R.layout.fragment_tutorial_last_page : R.layout.fragment_tutorial_page;
        View view = inflater.inflate(layout, container, false);
        ((TextView) view.findViewById(R.id.tutorial_page_text)).setText(PAGE_TEXTS[page]);
        return view;
    }
}
