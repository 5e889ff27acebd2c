/*
 * Builds the app's home screen: a list of shortcut rows and a side drawer that both open the
 * ticket, purchase, notification, profile and help screens. The unread notification count is read
 * from the local database in updateAdapter into the parallel values and images lists, and the
 * inner adapter draws its rows from those same lists. A broadcast with
 * NOTIFICATION_RECEIVED_INTENT restarts the activity so the count is rebuilt. Purchase and
 * profile-edit screens are started for a result, and onActivityResult turns their outcome into
 * dialogs. Logout wipes the stored credentials and data, then returns to the login screen in a
 * fresh task.
 */
package pl.talrirel.mkm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.database.MKMDbAdapter;
import pl.talrirel.mkm.login.LoginActivity;
import pl.talrirel.mkm.register.RegisterActivity;
import pl.talrirel.mkm.utils.Flavour;
import pl.talrirel.mkm.utils.Tools;
import pl.talrirel.mkm.utils.UserPreferences;

public class MainMenuActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Action of the broadcast that makes a visible home screen rebuild itself; it is only listened
     * for between onResume and onPause.
     */
    public static final String NOTIFICATION_RECEIVED_INTENT = "pl.talrirel.mkm.action.NOTIFICATION_RECEIVED";
    private Context context;
    /**
     * Backed by the values list itself, so updateAdapter refreshes rows by editing that list in
     * place and calling notifyDataSetChanged rather than making a new adapter.
     */
    private MainMenuArrayAdapter adapter;
    /**
     * Row labels, kept index-aligned with images. When there are unread notifications, element 0
     * holds the count as digits instead of a label.
     */
    private ArrayList<String> values;
    /**
     * Icon resource per row, index-aligned with values; the notification-count row gets a
     * placeholder 0 because its layout has no icon.
     */
    private ArrayList<Integer> images;
    /**
     * Read by getView to decide whether row 0 is the count row, so it must be set before
     * notifyDataSetChanged runs.
     */
    private int unreadNotifications = 0;
    private MKMDbAdapter database;
    /**
     * Recreates the activity from its own launch intent, so onCreate runs again and rebuilds the
     * menu and drawer badge from the database.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            startActivity(getIntent());
        }
    };

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFICATION_RECEIVED_INTENT);
        // Registered here and unregistered in onPause so the two always pair up; unregistering a
        // receiver that is not registered throws.
        registerReceiver(receiver, filter);
        super.onResume();
        // Refreshes the unread count whenever the screen comes back, for example after leaving the
        // notification list.
        if(adapter != null){
            updateAdapter();
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // Both of these flavours swap the default drawer arrow for a custom menu icon; every other
        // flavour keeps the standard toggle icon.
        if (Flavour.isGniezno()) {
            setActionBarDrawerToggle(drawer, toggle);
        } else if (Flavour.isKoszalin()) {
            setActionBarDrawerToggle(drawer, toggle);
        }
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ListView listView = (ListView) findViewById(R.id.main_listview);

        // Must be created before the adapter, whose constructor hands this same list to
        // ArrayAdapter.
        values = new ArrayList<>();
        images = new ArrayList<>();

        adapter = new MainMenuArrayAdapter(this);
        listView.setAdapter(adapter);

        // Fills the lists before the first draw; onResume then runs updateAdapter again because
        // adapter is already set by then.
        updateAdapter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are told apart by their text, so each label must match its string resource
                // exactly.
                String itemValue = (String) parent.getItemAtPosition(position);

                if(itemValue.equals(getString(R.string.navigation_drawer_my_tickets))){
                    Intent intent = new Intent(context, TicketListActivity.class);
                    intent.putExtra("ACTIVE_ONLY", false);
                    startActivity(intent);
                }else if(itemValue.equals(getString(R.string.navigation_drawer_active_tickets))){
                    Intent intent = new Intent(context, TicketListActivity.class);
                    intent.putExtra("ACTIVE_ONLY", true);
                    startActivity(intent);
                }else if(itemValue.equals(getString(R.string.navigation_drawer_buy_ticket))){
                    // Szczecin first picks a ticket type and gets no result back here; other
                    // flavours buy directly under request 100, which onActivityResult handles.
                    if (Flavour.isSzczecin()) {
                        Intent intent = new Intent(context, ChooseTicketTypeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, BuyTicketActivity.class);
                        startActivityForResult(intent, 100);
                    }
                }else{
                    Intent intent = new Intent(context, NotificationListActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Turns off the built-in drawer indicator and shows the given icon instead, so the toolbar
     * button needs its own click listener to open the drawer.
     */
    private void setActionBarDrawerToggle(final DrawerLayout drawer, final ActionBarDrawerToggle toggle) {
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.mipmap.ik_menu);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only while the custom icon is shown; with the built-in indicator on, the
                // toggle opens the drawer itself.
                if (!toggle.isDrawerIndicatorEnabled()) {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Points Tools at this activity before any Tools dialog below is shown.
        Tools.setActivityContext(MainMenuActivity.this);

        switch (requestCode) {
            // Result of BuyTicketActivity, started from either the list or the drawer.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // A TYPE_TICKET of 2 picks the season-ticket message; any other value gets the
                    // single-ticket message.
                    boolean isSeasonTicket = extras.getInt("TYPE_TICKET") == 2;
                    if(isSeasonTicket)
                        successfulTransactionAlert(R.string.ticket_season_buy_success);
                    else
                        successfulTransactionAlert(R.string.ticket_buy_success);
                }
                else if(resultCode == 3){
                    Tools.showAlertDialog(R.string.transaction_failure);
                }
                break;
            // Result of RegisterActivity in profile-update mode; an empty message shows no dialog.
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    String message = data.getStringExtra("message");
                    if(message.length() > 0)
                        Tools.showAlertDialog(data.getStringExtra("message"));
                }
                break;
        }
    }

    /**
     * Rebuilds both lists from scratch and updates the badge on the drawer's notification item,
     * opening the database only long enough to read the unread count.
     */
    private void updateAdapter() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        values.clear();
        images.clear();

        database = new MKMDbAdapter(context);
        database.open();
        this.unreadNotifications = database.getUnreadNotificationsCount();
        database.close();

        // The drawer's notifications item carries a custom action view that holds the badge; it is
        // shown or hidden to match the count.
        FrameLayout notificationCountLayout = (FrameLayout) navigationView.getMenu().findItem(R.id.nav_notifications).getActionView();

        // With 3 unread notifications, values becomes ["3", my tickets, active tickets, buy
        // ticket] and images [0, three icons]; with 0 the count row and badge are left out.
        if(unreadNotifications > 0){
            values.add(unreadNotifications + "");
            images.add(0);
            notificationCountLayout.setVisibility(View.VISIBLE);
            TextView textView = (TextView) notificationCountLayout.findViewById(R.id.nav_notification_number);
            textView.setText(unreadNotifications + "");
        }else{
            notificationCountLayout.setVisibility(View.GONE);
        }

        images.add(R.mipmap.guzik_8_mojebilety);
        images.add(R.mipmap.guzik_8_kontrola);
        images.add(R.mipmap.guzik_8_zakup);
        values.add(getString(R.string.navigation_drawer_my_tickets));
        values.add(getString(R.string.navigation_drawer_active_tickets));
        values.add(getString(R.string.navigation_drawer_buy_ticket));

        adapter.notifyDataSetChanged();
    }

    /**
     * Confirms a purchase; Yes opens the full ticket list (ACTIVE_ONLY false) so the new ticket
     * can be seen, No only closes the dialog.
     */
    private void successfulTransactionAlert(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(message));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent(context, TicketListActivity.class);
                intent.putExtra("ACTIVE_ONLY", false);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_my_tickets) {
            Intent intent = new Intent(MainMenuActivity.this, TicketListActivity.class);
            intent.putExtra("ACTIVE_ONLY", false);
            startActivity(intent);
        } else if (id == R.id.nav_ticket_control) {
            Intent intent = new Intent(MainMenuActivity.this, TicketListActivity.class);
            intent.putExtra("ACTIVE_ONLY", true);
            startActivity(intent);
        } else if (id == R.id.nav_buy_ticket) {
            // Unlike the list row, the drawer goes straight to BuyTicketActivity in every flavour.
            Intent intent = new Intent(context, BuyTicketActivity.class);
            startActivityForResult(intent, 100);
        } else if (id == R.id.nav_notifications) {
            Intent intent = new Intent(context, NotificationListActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_edit_profile) {
            // Szczecin and Koszalin first show a read-only profile screen; other flavours open the
            // registration form in update mode under request 101.
            if (Flavour.isSzczecin() || Flavour.isKoszalin()) {
                Intent intent = new Intent(context, MyProfileActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(context, RegisterActivity.class);
                intent.putExtra("UPDATE_PROFILE", true);
                startActivityForResult(intent, 101);
            }
        } else if (id == R.id.nav_change_pin) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("UPDATE_PIN", true);
            startActivity(intent);
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // Szczecin and Koszalin load the FAQ as bundled HTML under the key "faq"; other
            // flavours load it from a web address.
            if (Flavour.isSzczecin() || Flavour.isKoszalin()) {
                intent.putExtra("HTML", "faq");
            } else {
                intent.putExtra("URL", "https://www.transitapp.example/faq");
            }
            intent.putExtra("NAME", getString(R.string.navigation_drawer_faq));
            startActivity(intent);
        } else if (id == R.id.nav_facebook) {
            launchFacebook("transitapp");
        } else if (id == R.id.nav_about_masterpass) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("URL", "https://masterpass.pl");
            intent.putExtra("NAME", getString(R.string.navigation_drawer_about_masterpass));
            startActivity(intent);
        } else if (id == R.id.nav_about_app) {
            Intent intent = new Intent(context, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            logout();
        }

        // The drawer closes after any selection, including unknown ids, and true marks the item as
        // handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Tries the app-scheme link first and, when no installed activity resolves it, points the same
     * intent at the web page instead before starting it.
     */
    private void launchFacebook(String facebookPageUrl) {
        String uriToLaunchFacebookApp = "fb://page/" + facebookPageUrl;
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(Uri.parse(uriToLaunchFacebookApp));

        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Fall back to the web page when no Facebook app can handle the link
        if (list.size() == 0) {
            facebookIntent.setData(Uri.parse("https://www.facebook.com/pages/" + facebookPageUrl));
        }
        startActivity(facebookIntent);
    }

    /**
     * Asks for confirmation; on Yes it clears the PIN, turns PIN entry back on, drops the stored
     * COF token, removes the account and wipes the local database.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.logout_title));
        builder.setMessage(getString(R.string.logout_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                UserPreferences.cleanPin(context);
                UserPreferences.setPinEnabled(context, true);
                UserPreferences.cleanCOFToken(context);
                MKMAccountManager.removeUserAccount(context);
                MKMDbAdapter database = new MKMDbAdapter(context);
                database.open();
                database.cleanDatabase();
                database.close();
                Intent intent = new Intent(context, LoginActivity.class);
                // These flags start login in a new task and clear the old one, so Back cannot
                // return to this signed-out menu.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds each row by inflating a new view and ignores convertView; row 0 uses the notification
     * layout whenever unreadNotifications is above zero.
     */
    private class MainMenuArrayAdapter extends ArrayAdapter<String> {

        MainMenuArrayAdapter(Context context) {
            // The -1 layout id is never used because getView inflates every row itself.
            super(context, -1, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (unreadNotifications > 0 && position == 0) {
                rowView = inflater.inflate(R.layout.main_menu_list_notification_item, null);
                TextView notificationNumber = (TextView) rowView.findViewById(R.id.list_notification_number);
                TextView notificationEnd = (TextView) rowView.findViewById(R.id.list_notification_end);

                notificationNumber.setText(values.get(position));

                // Picks the ending by count: 1 uses notification_end_1, 2 to 4 use
                // notification_end_2_4, and 5 or more, e.g. 12, use notification_end_5_more.
                int notifications = Integer.parseInt(values.get(position));
                if(notifications == 1){
                    notificationEnd.setText(R.string.notification_end_1);
                }else if(notifications < 5){
                    notificationEnd.setText(R.string.notification_end_2_4);
                }else{
                    notificationEnd.setText(R.string.notification_end_5_more);
                }
            } else {
                rowView = inflater.inflate(R.layout.main_menu_list_item, null);
                ImageView icon = (ImageView) rowView.findViewById(R.id.mainmenu_item_icon);
                TextView name = (TextView) rowView.findViewById(R.id.mainmenu_item_first_line);
                TextView description = (TextView) rowView.findViewById(R.id.mainmenu_item_second_line);

                icon.setImageResource(images.get(position));

                if (Flavour.isKoszalin()) {
                    name.setText(values.get(position));
                    // In Koszalin the label is shown whole, and only the buy row gets a second
                    // line.
                    if (values.get(position).equals(getString(R.string.navigation_drawer_buy_ticket))) {
                        description.setVisibility(View.VISIBLE);
                        description.setText(getResources().getString(R.string.navigation_drawer_buy_ticket_second_line));
                    } else {
                        description.setVisibility(View.GONE);
                    }
                } else {
                    // Outside Koszalin each label is split at spaces: a label like "My tickets"
                    // gives "My" on the first line and "tickets" on the second, and any further
                    // words are dropped.
                    name.setText(values.get(position).split(" ")[0]);
                    description.setText(values.get(position).split(" ")[1]);
                }
            }
            return rowView;
        }
    }
}
