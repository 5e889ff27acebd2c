/*
 * Hosts the card list in a window 95% of the screen's height, with a toolbar showing an up arrow
 * and an add-card item. It starts CardsListFragment first. The add-card item starts
 * CardNewFragment with the tag "addCard". Back presses, including the toolbar's up arrow, go first
 * to the fragment in the frame container when it implements OnBackPressedListener. That fragment
 * may consume the press. Each time the activity resumes, it clears the static
 * BaseFragment.toolbar.
 */
package pl.tallatia.cofinapp.module.ui.cardsListActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.ui.base.BaseActivity;
import pl.tallatia.cofinapp.module.ui.base.BaseFragment;
import pl.tallatia.cofinapp.module.ui.cardListFragment.CardsListFragment;
import pl.tallatia.cofinapp.module.ui.cardNewFragment.CardNewFragment;
import pl.tallatia.cofinapp.module.ui.cardNewFragment.OnBackPressedListener;

public class CardsListActivity extends BaseActivity {

    public static final String TOOLBAR_KEY = "toolbar_key";

    ViewHolder layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.cof_cards_list_activity );
        prepareContentSize();


        layout = new ViewHolder( this );
        // The ViewHolder must be built after setContentView so findViewById can find the toolbar,
        // and prepareToolbar needs layout.toolbar.
        prepareToolbar();
        startNewFragment( new CardsListFragment(), false, null, null );

    }

    private void prepareContentSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a display 1920 pixels high gives (int)(1920 * 0.95) = 1824. The cast drops
        // any fraction, and the width stays at the full screen width.
        params.height = (int) ( dm.heightPixels * 0.95 );
        params.width = dm.widthPixels;
        // The changed attributes are written back here. The new size takes effect only through
        // setAttributes.
        getWindow().setAttributes(params);
    }


    private void prepareToolbar()
    {
        setSupportActionBar( layout.toolbar );

        // Any exception while setting up the toolbar is caught and ignored, for example when
        // getSupportActionBar() returns null. Any steps after the failing one are then skipped.
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled( true );
            getSupportActionBar().setDisplayShowHomeEnabled( true );

            layout.toolbar.setNavigationOnClickListener( new View.OnClickListener()
            {
                @Override public void onClick( View v )
                {
                    // The up arrow goes through onBackPressed so the current fragment can consume
                    // it the same way as the system back key.
                    onBackPressed();
                }
            } );

            initToolbarForView( R.menu.cof_menu_cards_list, new Toolbar.OnMenuItemClickListener()
            {
                @Override public boolean onMenuItemClick( MenuItem item )
                {
                    if ( item.getItemId() == R.id.toolbar_item_add_new_card ) {
                        CardNewFragment cardNewFragment = new CardNewFragment();
                        startNewFragment( cardNewFragment, true, "addCard", null );
                    }

                    // Returns false even after handling add-card, so the click is reported as not
                    // consumed.
                    return false;
                }
            }, R.string.cof_main_activity_title );

        }
        catch ( Exception ignored )
        {
        }
    }


    private Toolbar initToolbarForView( int menuId, Toolbar.OnMenuItemClickListener menuListener, Integer titleResId ) {
        // Clearing first keeps items from piling up, because inflateMenu adds to the menu that is
        // already there.
        layout.toolbar.getMenu().clear();
        layout.toolbar.inflateMenu( menuId );
        layout.toolbar.setOnMenuItemClickListener( menuListener );

        // A null titleResId leaves the current title unchanged.
        if ( titleResId != null ) {
            layout.toolbar.setTitle( titleResId );
        }

        return layout.toolbar;
    }

    @Override protected void onResume()
    {
        super.onResume();
        BaseFragment.toolbar = null;

    }

    public Toolbar getToolbar() {
        return layout.toolbar;
    }

    /*
    -----------------------------------------------------------------------------
    ################################ ACTIVITY ####################################
    -----------------------------------------------------------------------------
    */

    @Override public boolean onCreateOptionsMenu( Menu menu )
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.cof_menu_cards_list, menu );

        return true;
    }

    @Override public boolean onOptionsItemSelected( MenuItem item )
    {
        item.getItemId();

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onBackPressed() {
        // Only the fragment in this container is asked. If it returns true, handling stops here.
        // Otherwise the default back behavior runs, which pops the fragment back stack or finishes
        // the activity.
        Fragment mCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.cards_list_activity_frame_container);

        if (mCurrentFragment instanceof OnBackPressedListener && ((OnBackPressedListener) mCurrentFragment).onBackPressedClick()) {
            return;
        }
        super.onBackPressed();
    }

    private static class ViewHolder {
        Toolbar toolbar;

        public ViewHolder(Activity activity) {
            toolbar = (Toolbar) activity.findViewById(R.id.cof_cards_list_toolbar);
        }
    }
}
