/*
 * Lists two ticket kinds, public transport and the central cemetery, and opens BuyTicketActivity
 * for the chosen one with request code 100. When that activity returns RESULT_OK, its TYPE_TICKET
 * extra picks a success dialog, and result code 3 shows a failure alert. The transport and season
 * dialogs offer to open the ticket list, while the cemetery dialog closes this screen.
 */
package pl.talrirel.mkm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.talrirel.mkm.utils.Tools;

public class ChooseTicketTypeActivity extends AppCompatActivity {


    /**
     * These serve both as list positions and as the TYPE_TICKET values returned by
     * BuyTicketActivity; SEASON_TICKET is never a list row and is only the fallback when the extra
     * is missing.
     */
    private final static int BUS_TICKET = 0;
    private final static int CEMETERY_TICKET = 1;
    private final static int SEASON_TICKET = 2;

    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the list are looked up by resource name at run time; getIdentifier
        // returns 0 if no resource has that name.
        setContentView(getResources().getIdentifier("activity_choose_ticket_type", "layout", getPackageName()));
        initToolbar();

        listview = (ListView) findViewById(getResources().getIdentifier("ticket_type_listview", "id", getPackageName()));
        listview.setAdapter(getAdapter());

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions 0 and 1 follow the order in which getAdapter adds the rows; a click on
                // any other position does nothing.
                switch (position) {
                    case BUS_TICKET:
                        startActivityForResult(BuyTicketActivity.getIntent(ChooseTicketTypeActivity.this, Constants.TICKETS_TYPE_PUBLIC_TRANSPORT), 100);
                        break;
                    case CEMETERY_TICKET:
                        startActivityForResult(BuyTicketActivity.getIntent(ChooseTicketTypeActivity.this, Constants.TICKETS_TYPE_TO_THE_CENTRAL_CEMETERY), 100);
                        break;

                }

            }
        });

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up pops a fragment from the back stack when there is one and otherwise behaves
                // like Back.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    onBackPressed();
                }
            }
        });
    }


    private ChooseTicketArrayAdapter getAdapter() {

        ArrayList<String> values = new ArrayList<>();
        ArrayList<Integer> images = new ArrayList<>();

        // ArrayList.add(index, value) needs index <= size, so the entries must be added in
        // constant order, 0 before 1.
        images.add(BUS_TICKET, R.mipmap.ticket_type_simple);
        images.add(CEMETERY_TICKET, R.mipmap.ticket_type_cemetery);


        // The title and the description are packed into one string with // as separator and split
        // apart again in getView, so neither part may contain //.
        values.add(BUS_TICKET, getString(R.string.menu_subTransport_header) + "//" + getString(R.string.menu_subTransport_desc));
        values.add(CEMETERY_TICKET, getString(R.string.menu_subCemetery) + "//" + getString(R.string.menu_subCemetery_desc));

        return new ChooseTicketArrayAdapter(ChooseTicketTypeActivity.this, values, images);
    }

    private class ChooseTicketArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final ArrayList<String> values;
        private final ArrayList<Integer> images;

        public ChooseTicketArrayAdapter(Context context, ArrayList<String> values, ArrayList<Integer> images) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
            this.images = images;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Ignores convertView and inflates a new row on every call.
            View rowView = inflater.inflate(R.layout.main_menu_list_item, null);
            ImageView icon = (ImageView) rowView.findViewById(R.id.mainmenu_item_icon);
            TextView firstLine = (TextView) rowView.findViewById(R.id.mainmenu_item_first_line);
            TextView secondLine = (TextView) rowView.findViewById(R.id.mainmenu_item_second_line);

            // Only positions 0 and 1 are filled. Element [0] of the split is the title and [1] is
            // the description, so the separator must be present.
            if (position == 0) {
                icon.setImageResource(images.get(0));
                firstLine.setText(values.get(0).split("//")[0].replace("//", "\n"));
                secondLine.setText(values.get(0).split("//")[1].replace("//", "\n"));
            }
            if (position == 1) {
                icon.setImageResource(images.get(1));
                firstLine.setText(values.get(1).split("//")[0].replace("//", "\n"));
                secondLine.setText(values.get(1).split("//")[1].replace("//", "\n"));
            }

            return rowView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set before the alerts below, which are shown through Tools.
        Tools.setActivityContext(ChooseTicketTypeActivity.this);

        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // A missing extra falls back to SEASON_TICKET, which gives the season success
                    // message.
                    showModalDialog(bundle.getInt("TYPE_TICKET", SEASON_TICKET));
                }
            } else if (resultCode == 3) {
                Tools.showAlertDialog(R.string.transaction_failure);
            }
        }
    }

    private void showModalDialog(int typeTicket) {

        switch (typeTicket) {
            case CEMETERY_TICKET:
                successfulTransactionAlertForCemetery(R.string.ticket_cemetery_buy_success);

                break;

            case BUS_TICKET:
                successfulTransactionAlert(R.string.ticket_buy_success);
                break;
            case SEASON_TICKET:
                successfulTransactionAlert(R.string.ticket_season_buy_success);
                break;
        }

    }

    /**
     * Success dialog for transport and season tickets. Yes opens TicketListActivity with
     * ACTIVE_ONLY set to false and No only dismisses the dialog; this screen stays open either
     * way.
     */
    private void successfulTransactionAlert(int resource) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChooseTicketTypeActivity.this);

        alertDialogBuilder.setMessage(getString(resource));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(ChooseTicketTypeActivity.this, TicketListActivity.class);
                        intent.putExtra("ACTIVE_ONLY", false);
                        startActivity(intent);
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Cemetery success dialog with a single OK button that also finishes this activity.
     */
    private void successfulTransactionAlertForCemetery(int resource) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChooseTicketTypeActivity.this);

        alertDialogBuilder.setMessage(getString(resource));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
