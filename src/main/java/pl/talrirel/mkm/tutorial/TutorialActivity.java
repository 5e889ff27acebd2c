/*
 * Runs a six-page swipeable tutorial whose layout and buttons depend on Flavour.isKoszalin().
 * onCreate inflates the layout and finds the pager. preparePageAdapter then attaches the pager
 * adapter and adds either a tab strip with a register button or a radio-button page indicator that
 * follows page changes. prepareView then either installs the toolbar as the action bar or hides
 * it. Back steps the pager one page left until the first page, where the activity is left. The
 * public methods that take a View are click handlers for layout buttons and text links.
 */
package pl.talrirel.mkm.tutorial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import pl.talrirel.mkm.MKMActivity;
import pl.talrirel.mkm.R;
import pl.talrirel.mkm.register.RegisterActivity;
import pl.talrirel.mkm.utils.Flavour;
import pl.tallatia.api.util.Log;

public class TutorialActivity extends MKMActivity {

    private static final String TAG = TutorialActivity.class.getName();

    // Toolbar view
    private Toolbar toolbar;
    private ViewPager mPager;
    /**
     * Kept so onNextPage can read the page count when deciding whether a next page exists.
     */
    private PagerAdapter mPagerAdapter;
    /**
     * Only assigned in the non-Koszalin branch of preparePageAdapter, so it stays null in Koszalin
     * builds.
     */
    private RadioGroup pageIndicator;

    // Tutorial views
    private TabLayout tabLayout;
    /**
     * Only assigned in the Koszalin branch of preparePageAdapter.
     */
    private Button registerBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        // The layout must be set before these lookups, and mPager must be found before
        // preparePageAdapter gives it an adapter.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mPager = (ViewPager) findViewById(R.id.tutorial_pager);

        preparePageAdapter();
        prepareView();
    }

    private void preparePageAdapter() {
        mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // initialization of view components
        if (Flavour.isKoszalin()) {
            registerBtn = (Button) findViewById(R.id.tutorial_register_btn);
            tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setVisibility(View.VISIBLE);

            registerBtn.setText(getResources().getString(R.string.register).toUpperCase());
            // Passing true makes the tabs rebuild whenever the adapter's data changes, so there is
            // one tab per adapter page.
            tabLayout.setupWithViewPager(mPager, true);
        } else {
            pageIndicator = (RadioGroup) findViewById(R.id.page_indicator);
            pageIndicator.setVisibility(View.VISIBLE);

            // Only selection matters, so the scroll callbacks stay empty; onPageSelected fires for
            // swipes and for setCurrentItem calls alike, keeping the checked radio button in step
            // with both.
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updatePageIndicator(position);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * The toolbar found in onCreate is either made the action bar or set to GONE, so it takes no
     * space in the layout.
     */
    private void prepareView() {
        if (Flavour.isKoszalin()) {
            initToolbar();
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    // initialization of toolbar
    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBar toolbar_bar = getSupportActionBar();
        if (toolbar_bar != null) {
            toolbar_bar.setDisplayHomeAsUpEnabled(true);
            toolbar_bar.setDisplayShowHomeEnabled(true);
            toolbar_bar.setHomeAsUpIndicator(R.mipmap.ik_wstecz);
        }
        // Up first pops a fragment back stack entry if one exists; otherwise it goes through this
        // activity's onBackPressed, so it steps the pager back a page exactly like the system Back
        // key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * A simple pager adapter that represents 6 TutorialPageFragment objects, in
     * sequence.
     */
    private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Also bounds onNextPage and must agree with the six indicator cases in
         * updatePageIndicator.
         */
        private static final int NUM_PAGES = 6;

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when the pager needs a fragment for a position; each new fragment receives
         * its index, 0 to 5, under the "page" argument key.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("page", position);
            final Fragment fragment = new TutorialPageFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Click handler that calls the superclass directly, skipping the page-by-page logic of
     * onBackPressed, so it leaves the activity from any page.
     */
    public void onPrevPage(View view) {
        Log.d("Pager", "onPrevPage");
        super.onBackPressed();
    }

    /**
     * Koszalin builds go straight to registration from any page and finish this activity, so Back
     * from registration does not return here. Otherwise it advances one page with animation; on
     * the last page (index 5 of 6) it leaves the activity the same way onPrevPage does.
     */
    public void onNextPage(View view) {
        if (Flavour.isKoszalin()) {
            openRegisterActivity();
            finish();
        } else {
            Log.d("Pager", "onNextPage");
            int current = mPager.getCurrentItem();

            if (current < mPagerAdapter.getCount() - 1) {
                mPager.setCurrentItem(current + 1, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void openRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }


    /**
     * Looks the group up again instead of using the field. Positions 0 to 5 match the six adapter
     * pages; any other position leaves the current check unchanged.
     */
    private void updatePageIndicator(int position) {
        RadioGroup pageIndicator = (RadioGroup) findViewById(R.id.page_indicator);
        switch (position) {
            case 0:
                pageIndicator.check(R.id.page_0);
                break;
            case 1:
                pageIndicator.check(R.id.page_1);
                break;
            case 2:
                pageIndicator.check(R.id.page_2);
                break;
            case 3:
                pageIndicator.check(R.id.page_3);
                break;
            case 4:
                pageIndicator.check(R.id.page_4);
                break;
            case 5:
                pageIndicator.check(R.id.page_5);
                break;
        }
    }

    /**
     * The clicked view must be a TextView whose text is the recipient address, also used as the
     * chooser title. The message/rfc822 type limits the chooser to apps that take email, and the
     * subject is the app name. If no app can take it, a short toast is shown instead.
     */
    public void sendEmail(View view) {
        final String contact = ((TextView) view).getText().toString();

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_mkm));
        try {
            this.startActivity(Intent.createChooser(emailIntent, contact));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.about_no_email_app), Toast.LENGTH_SHORT).show();
        }
    }

    public void openDeveloperPage(View view) {
        final String contact = ((TextView) view).getText().toString();

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://" + contact));
        this.startActivity(i);
    }
}
