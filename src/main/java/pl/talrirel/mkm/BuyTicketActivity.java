/*
 * Runs the whole ticket purchase inside one activity. Button handlers swap fragments into the
 * container and record state as they go: the ticket category, a numeric ticketType code, the
 * discount and the selected tickets. The fragments read that state back through the public getters
 * and setters. To pay, the activity fetches an account auth token, and a background task registers
 * the order on the server. The amount, transaction id and description the server returns then go
 * to the card-on-file (COF) module, the in-app payment screen or the P24 transfer screen,
 * whichever ChoosePaymentFragment recorded. Payment callbacks and activity results are turned into
 * a result code by finishWithResult. The COF session token and the P24 customer details load in
 * the background at startup, so a payment that needs them depends on those requests having
 * finished.
 */
package pl.talrirel.mkm;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import pl.talrirel.mkm.api.BuyOneTimeTickets;
import pl.talrirel.mkm.api.BuyPasses;
import pl.talrirel.mkm.api.BuySeasonTicket;
import pl.talrirel.mkm.api.EditForm;
import pl.talrirel.mkm.api.GetCofToken;
import pl.talrirel.mkm.api.GetTicketForm;
import pl.talrirel.mkm.api.GetTickets;
import pl.talrirel.mkm.api.GetUserTickets;
import pl.talrirel.mkm.api.MKMAccountManager;
import pl.talrirel.mkm.utils.ConfigManager;
import pl.talrirel.mkm.utils.Flavour;
import pl.talrirel.mkm.utils.FormField;
import pl.talrirel.mkm.utils.Tools;
import pl.talrirel.mkm.utils.UserPreferences;
import pl.przelewy24.p24lib.transfer.TransferActivity;
import pl.przelewy24.p24lib.transfer.TransferResult;
import pl.przelewy24.p24lib.transfer.direct.TransactionParams;
import pl.przelewy24.p24lib.transfer.direct.TrnDirectParams;
import pl.tallatia.api.mpm.core.TallatiaApiPayment;
import pl.tallatia.api.mpm.core.TallatiaApiProduct;
import pl.tallatia.api.util.Log;
import pl.tallatia.cofinapp.module.api.models.Payment;
import pl.tallatia.cofinapp.module.api.models.PaymentReturned;
import pl.tallatia.cofinapp.module.core.CofInAppModule;
import pl.tallatia.cofinapp.module.core.CofModuleInterface;
import pl.tallatia.cofinapp.module.core.InAppModuleInterface;

/**
 * Implements both module callback interfaces, so outcomes from the COF and in-app payment modules
 * arrive as calls on this activity instance.
 */
public class BuyTicketActivity
    extends MKMActivity
    implements CofModuleInterface, InAppModuleInterface
{

    /**
     * Intent extra key written by the static getIntent helper and read back by readArguments.
     */
    private static final String KEY_TYPE_TICKET_OF_THE_CITY = "KEY_TYPE_TICKET_OF_THE_CITY";

    /**
     * Values of typeTicketOfCity that choose the first fragment in onCreate; SEASON_TICKET places
     * no fragment at all.
     */
    private static final int BUS_TICKET = 0;
    private static final int CEMETERY_TICKET = 1;
    private static final int SEASON_TICKET = 2;
    /**
     * Request codes given to startActivityForResult; onActivityResult uses them to tell the P24
     * transfer screen from the in-app payment screen.
     */
    private static final int P24_REQUEST_CODE = 25;
    private static final int MASTERPASS_REQUEST_CODE = 125;

    /**
     * Starting mode taken from the launch intent, one of the three constants above; it is 0, the
     * bus mode, when the extra is missing.
     */
    private int typeTicketOfCity = 0;
    /**
     * Static, so one dialog reference is shared by every instance of this activity;
     * hideProgressDialog sets it back to null and showProgressDialog builds a new one on demand.
     */
    public static ProgressDialog progressDialog;
    /**
     * Filled by SetP24PaymentClientData on its background thread and read in its onPostExecute;
     * set back to null when the form request fails.
     */
    private EditForm editForm;
    private Context context;
    /**
     * Result of the latest auth-token request; the INVALID_TOKEN and UNKNOWN_ERROR2 retry paths
     * read its token to invalidate it before asking again.
     */
    private Bundle bundle;
    /**
     * Tickets picked by the user through addSelectedTickets; the one-time, cemetery and carnet
     * tasks send the whole list, the season task only the first entry.
     */
    private ArrayList<GetTickets.Ticket> tickets = new ArrayList<>();
    private GetTicketForm ticketForm;

    /**
     * Number of available discounts, set from a fragment; onReducedPressed skips the discount
     * screen when it is exactly 1, while the reduced handlers further down show it whenever it is
     * above 0.
     */
    private int discountCount;
    /**
     * Product code set by the handlers: 1 one-use, 2 daily, 3 season, 4 three-month, 5 semester, 6
     * senior, 7 unemployed, 8 family, 9 carnets, 10 cemetery entrance. It picks the category in
     * onReducedPressed and onRegularPressed, is passed to ChooseTicketFragment and sets the
     * validity length in onBuySeasonPressed.
     */
    private int ticketType;

    private AccountManager mAccountManager;

    private static final String TAG = BuyTicketActivity.class.getName();

    /**
     * Category chosen so far. It decides the route in onBuyPressed and onPaymentBuyPress and the
     * TYPE_TICKET value in finishWithResult. It stays null until a handler sets it, and a null
     * category is paid as a one-time ticket.
     */
    private GetUserTickets.TicketType choosenTicketType = null;

    /**
     * Discount id sent with every purchase request; the regular, semester, senior, unemployed,
     * family and cemetery handlers reset it to 0.
     */
    private int discountId = 0;
    /**
     * Retry counter for token failures, shared by all background tasks, so retries in one task
     * count against the others. It is reset to 0 only when the limit of two retries is reached.
     */
    private int repeats = 0;
    /**
     * Guards initInAppModule so that wrapper calls the module's initialisation at most once per
     * activity instance.
     */
    private boolean isInAppInitialized = false;
    /**
     * Becomes true once the COF token has been saved and the module initialised; until then
     * startCofModule parks payments in pendingCofPayment.
     */
    private boolean cofReady = false;
    /**
     * Holds at most one waiting payment; a second payment made before the token arrives replaces
     * the first.
     */
    private Payment pendingCofPayment;

    /**
     * Builds the launch intent with the mode extra. This static helper only overloads
     * Activity.getIntent, and readArguments calls the inherited no-argument version to read the
     * extra back.
     */
    public static Intent getIntent(Context context, int typeTicketOfTheCity) {
        Intent callingIntent = new Intent(context, BuyTicketActivity.class);
        callingIntent.putExtra(KEY_TYPE_TICKET_OF_THE_CITY, typeTicketOfTheCity);
        return callingIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_ticket);

        // Stored for the anonymous callbacks and inner tasks, which pass it to preferences, the
        // account manager and the payment libraries.
        context = this;

        // Must run before the switch below, which branches on the mode it reads.
        readArguments();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Up pops one fragment while the back stack has entries. The starting fragment is never
        // added to the stack, so on that screen Up acts like Back and leaves the activity.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    BuyTicketActivity.this.onBackPressed();
                }
            }
        });

        // Only on first creation; after recreation the fragment manager restores the fragments
        // itself, and a replace here would swap the restored screen for a fresh one.
        if (savedInstanceState == null) {
            if (savedInstanceState == null) {
                switch (typeTicketOfCity) {
                    case BUS_TICKET:
                        // Committed without addToBackStack, so this is the bottom screen that back
                        // navigation returns to.
                        getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, TicketTypeFragment.newInstance(), "TicketType")
                        .commit();
                        break;
                    case CEMETERY_TICKET:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, EntranceToCemeteryFragment.newInstance (), "EnterenceToCemetery")
                                .commit();
                        break;
                    // Season mode commits no fragment, so the container starts empty in this mode.
                    case SEASON_TICKET:
                        break;
                }

        }
        }

        // Starts two independent account-token requests, one for the COF session token and one for
        // the P24 customer details, and then sets up the in-app module; the two requests can
        // complete in either order.
        updateCofToken();
        initP24();
        initInAppModule();

        CofInAppModule.initInAppModule(ConfigManager.getSandboxEnabled(), 5, this, false, context);

    }

    private void readArguments() {
        // BUS_TICKET is the fallback when the launching intent carries no extra, for example an
        // intent not built by getIntent.
        typeTicketOfCity = getIntent().getIntExtra(KEY_TYPE_TICKET_OF_THE_CITY, BUS_TICKET);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK carries a transfer result to parse, and its success flag picks the finish
        // code. Any other result code is only logged and the activity stays open.
        if (requestCode == P24_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                TransferResult result = TransferActivity.parseResult(data);
                if (result.isSuccess()) {
                    Log.d(TAG, "Transaction was successful");
                    finishWithResult(true);
                } else {
                    Log.d(TAG, "Transaction was unsuccessful");
                    finishWithResult(false);

                }
            } else {
                Log.d(TAG, "Transaction was unsuccessful");

            }
        }


        // Request code 125 is the value that the INAPP payment branches pass to
        // startActivityForResult, as MASTERPASS_REQUEST_CODE.
        if (requestCode == MASTERPASS_REQUEST_CODE) {

            // Any code other than RESULT_OK, cancel included, finishes with failure here, unlike
            // the P24 branch above.
            if (resultCode == RESULT_OK) {
                finishWithResult(true);
            } else {
                finishWithResult(false);
            }

        }


    }

    private void initP24() {
        // Passing this activity lets the account manager show its own screens, such as adding an
        // account, before the callback runs. With a null handler the callback runs on the main
        // thread.
        mAccountManager = AccountManager.get(this);
        mAccountManager.getAuthTokenByFeatures(context.getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    // getResult throws if the request was cancelled or failed; the catch only
                    // prints it, and the customer details are then never loaded.
                    bundle = result.getResult();
                    new SetP24PaymentClientData().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Builds the P24 direct-transfer parameters. The customer fields come from the static
     * ClientData, so they hold whatever SetP24PaymentClientData stored last, or null if it has not
     * completed yet. The server transaction id is the session id, and the status callback URL is
     * built from the configured server URL.
     */
    private TransactionParams initP24Payment(String description, String sessionId, int price) {
        return new TransactionParams.Builder()
                .merchantId(ConfigManager.getP24MerchantId())
                .crc(ConfigManager.getP24Crc())
                .sessionId(sessionId)
                .amount(price)
                .currency("PLN")
                .description(description)
                .email(ClientData.email)
                .country("PL")
                .client(ClientData.name)
                .address(ClientData.address)
                .zip(ClientData.zipCode)
                .city(ClientData.city)
                .phone(ClientData.phone)
                .language("pl")
                .urlStatus(ConfigManager.getServerUrl() + "api_przelewy24/mkmCallback")
                .build();
    }

    private void initCofModule() {
        // Called by GetCofUserToken only after the new token has been saved, which
        // returnSessionToken hands out.
        CofInAppModule.initCofModule(ConfigManager.getSandboxEnabled(), 5, this);
    }

    /**
     * The COF module is set up only once the card-on-file token has arrived; a payment made
     * before that waits for it in pendingCofPayment.
     */
    private void startCofModule(Payment payment) {
        if (cofReady) {
            CofInAppModule.startCofModule(payment, context);
        } else {
            pendingCofPayment = payment;
        }
    }

    private void initInAppModule() {
        if (!isInAppInitialized) {
            CofInAppModule.initInAppModule(ConfigManager.getSandboxEnabled(), 5, this, false, context);
            isInAppInitialized = true;
        }
    }


    /**
     * Maps the category to the TYPE_TICKET extra the caller reads. REGULAR or REDUCED give 0 and
     * ENTRANCE_TO_CEMETERY gives 1. Anything else gives 2, including the season and carnet
     * categories and null. Failure returns result code 3 with no data, and the activity finishes
     * in both cases.
     */
    private void finishWithResult(boolean success) {
        if (success) {
            Bundle conData = new Bundle();

            if (choosenTicketType == GetUserTickets.TicketType.REGULAR || choosenTicketType == GetUserTickets.TicketType.REDUCED) {
                conData.putInt("TYPE_TICKET", 0);
            } else if (choosenTicketType == GetUserTickets.TicketType.ENTRANCE_TO_CEMETERY) {
                conData.putInt("TYPE_TICKET", 1);
            } else {
                conData.putInt("TYPE_TICKET", 2);
            }

            Intent intent = new Intent();
            intent.putExtras(conData);

            setResult(RESULT_OK, intent);
        } else {
            setResult(3);
        }
        finish();

    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Reuses the static dialog if it exists and shows it only when hidden, so repeated calls do
     * not stack dialogs.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Precondition: a dialog must exist. A second call after a hide finds progressDialog null and
     * throws a NullPointerException. Clearing the field makes the next show build a dialog for the
     * current activity.
     */
    public void hideProgressDialog() {
        progressDialog.dismiss();
        progressDialog.cancel();
        progressDialog = null;
    }

    public GetUserTickets.TicketType getTicketType() {
        return choosenTicketType;
    }

    public void clearSelectedTickets() {
        tickets.clear();
    }

    public void addSelectedTickets(GetTickets.Ticket selectedTicket) {
        tickets.add(selectedTicket);
    }

    /**
     * Returns the live list, not a copy, so changes by a caller change what the purchase tasks
     * send.
     */
    public ArrayList<GetTickets.Ticket> getSelectedTickets() {
        return tickets;
    }

    public GetTicketForm getTicketForm() {
        return ticketForm;
    }

    public void setTicketForm(GetTicketForm ticketForm) {
        this.ticketForm = ticketForm;
    }

    public void setDiscountId(int id) {
        discountId = id;
    }

    public int getDiscountId() {
        return discountId;
    }

    public void setDiscountCount(int discountCount) {
        this.discountCount = discountCount;
    }

    /**
     * Codes 1 and 2 become REDUCED, code 9 keeps CARNET_REGULAR and every other code becomes
     * SEASON_REDUCED.
     */
    public void onReducedPressed(View v) {
        if (ticketType == 1 || ticketType == 2) {
            choosenTicketType = GetUserTickets.TicketType.REDUCED;
        } else if (ticketType == 9) {
            choosenTicketType = GetUserTickets.TicketType.CARNET_REGULAR;
        } else {
            choosenTicketType = GetUserTickets.TicketType.SEASON_REDUCED;
        }
        // With exactly one discount there is no choice to make, so the discount screen is skipped.
        if (discountCount == 1) {
            Fragment fragment = ChooseTicketFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("ticketType", ticketType);
            fragment.setArguments(bundle);
            replaceFragment(fragment, "ChooseTicket");
        } else {
            replaceFragment(DiscountTypeFragment.newInstance(), "DiscountType");
        }
    }

    public void onRegularPressed(View v) {
        // Choosing regular clears a discount picked earlier, so it is not sent with the order.
        discountId = 0;
        if (ticketType == 1 || ticketType == 2) {
            choosenTicketType = GetUserTickets.TicketType.REGULAR;
        } else if (ticketType == 9) {
            choosenTicketType = GetUserTickets.TicketType.CARNET_REGULAR;
        } else {
            choosenTicketType = GetUserTickets.TicketType.SEASON_REGULAR;
        }
        Fragment fragment = ChooseTicketFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("ticketType", ticketType);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "ChooseTicket");
    }

    /**
     * These four product handlers store ticketType for the later steps and open the
     * regular/reduced choice, which sets the final category.
     */
    public void onTicketOneUsePressed(View v) {
        choosenTicketType = GetUserTickets.TicketType.REGULAR;
        ticketType = 1;
        replaceFragment(RegularReducedFragment.newInstance(), "RegularReduced");
    }

    public void onTicketDailyPressed(View v) {
        choosenTicketType = GetUserTickets.TicketType.REGULAR;
        ticketType = 2;
        replaceFragment(RegularReducedFragment.newInstance(), "RegularReduced");
    }

    public void onTicketSeasonPressed(View v) {
        choosenTicketType = GetUserTickets.TicketType.SEASON_REGULAR;
        ticketType = 3;
        replaceFragment(RegularReducedFragment.newInstance(), "RegularReduced");
    }

    public void onTicket3MonthsPressed(View v) {
        choosenTicketType = GetUserTickets.TicketType.SEASON_REGULAR;
        ticketType = 4;
        replaceFragment(RegularReducedFragment.newInstance(), "RegularReduced");
    }

    /**
     * Semester, senior, unemployed and family tickets skip both the regular/reduced choice and the
     * discount screen and go straight to ticket selection with no discount.
     */
    public void onTicketSemesterPressed(View v) {
        discountId = 0;
        choosenTicketType = GetUserTickets.TicketType.SEASON_REGULAR;
        Fragment fragment = ChooseTicketFragment.newInstance();
        ticketType = 5;
        Bundle bundle = new Bundle();
        bundle.putInt("ticketType", ticketType);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "ChooseTicket");
    }

    public void onTicketSeniorPressed(View v) {
        discountId = 0;
        choosenTicketType = GetUserTickets.TicketType.SEASON_REGULAR;
        Fragment fragment = ChooseTicketFragment.newInstance();
        ticketType = 6;
        Bundle bundle = new Bundle();
        bundle.putInt("ticketType", ticketType);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "ChooseTicket");
    }

    public void onTicketUnemployedPressed(View v) {
        discountId = 0;
        choosenTicketType = GetUserTickets.TicketType.SEASON_REGULAR;
        Fragment fragment = ChooseTicketFragment.newInstance();
        ticketType = 7;
        Bundle bundle = new Bundle();
        bundle.putInt("ticketType", ticketType);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "ChooseTicket");
    }

    /**
     * Family tickets get the one-time REGULAR category, so onBuyPressed sends them straight to
     * payment without the season form.
     */
    public void onTicketFamilyPressed(View v) {
        discountId = 0;
        choosenTicketType = GetUserTickets.TicketType.REGULAR;
        Fragment fragment = ChooseTicketFragment.newInstance();
        ticketType = 8;
        Bundle bundle = new Bundle();
        bundle.putInt("ticketType", ticketType);
        fragment.setArguments(bundle);
        replaceFragment(fragment, "ChooseTicket");
    }

    public void onTicketCarnets(View v) {
        choosenTicketType = GetUserTickets.TicketType.CARNET_REGULAR;
        ticketType = 9;
        replaceFragment(RegularReducedFragment.newInstance(), "RegularReduced");
    }


    /**
     * These four handlers set only the category and leave ticketType and discountId as earlier
     * screens left them.
     */
    public void onTicketRegularPressed(View v) {
        choosenTicketType = GetUserTickets.TicketType.REGULAR;
        replaceFragment(ChooseTicketFragment.newInstance(), "ChooseTicket");
    }

    /**
     * Unlike onReducedPressed, this shows the discount screen whenever any discount exists.
     */
    public void onTicketReducedPressed(View v) {
        choosenTicketType = GetUserTickets.TicketType.REDUCED;
        if (discountCount > 0) {
            replaceFragment(DiscountTypeFragment.newInstance(), "DiscountType");
        } else {
            replaceFragment(ChooseTicketFragment.newInstance(), "ChooseTicket");
        }
    }

    public void onTicketSeasonRegularPressed(View v) {
        choosenTicketType = GetUserTickets.TicketType.SEASON_REGULAR;
        replaceFragment(ChooseTicketFragment.newInstance(), "ChooseTicket");
    }

    public void onTicketSeasonReducedPressed(View v) {
        choosenTicketType = GetUserTickets.TicketType.SEASON_REDUCED;
        if (discountCount > 0) {
            replaceFragment(DiscountTypeFragment.newInstance(), "DiscountType");
        } else {
            replaceFragment(ChooseTicketFragment.newInstance(), "ChooseTicket");
        }
    }


    public void onAcceptDiscountPressed(View v) {
        replaceFragment(ChooseTicketFragment.newInstance(), "ChooseTicket");
    }

    /**
     * Season categories need the season form filled before payment, and all other categories go
     * straight to the payment screen. An empty selection only shows an alert.
     */
    public void onBuyPressed(View v) {
        if (tickets.size() > 0) {
            if (choosenTicketType == GetUserTickets.TicketType.SEASON_REDUCED || choosenTicketType == GetUserTickets.TicketType.SEASON_REGULAR) {
                replaceFragment(SeasonTicketFormFragment.newInstance(), "SeasonTicketForm");
            } else {
                replaceFragment(ChoosePaymentFragment.newInstance(), "ChoosePayment");
            }
        } else {
            Tools.showAlertDialog(R.string.choose_ticket);
        }
    }

    /**
     * Validates the season form, computes the last day of validity and opens the payment screen
     * with both dates as fragment arguments. It requires ticketForm to be set and each form view
     * to carry its field name as tag. With no ticket selected it does nothing, not even an alert.
     */
    public void onBuySeasonPressed(View v) {
        if (tickets.size() > 0) {
            boolean isValid = true;

            // Each form field is matched to the one view of its kind by comparing the view's tag
            // with the field name. A field whose name matches no tag is not checked.
            for (GetTicketForm.Field field : getTicketForm().fields) {
                // TEXT and CHECKBOX fall through, so the following checks run for them as well
                switch (field.type) {
                    case TEXT: {
                        // Text fields only have to be non-empty.
                        EditText editText = findViewById(R.id.season_ticket_form_edit_text_1);
                        if (editText.getTag().equals(field.name)) {
                            if (editText.getText().length() == 0) {
                                isValid = false;
                            }
                        }
                    }
                    case CHECKBOX: {
                        CheckBox checkBox = findViewById(R.id.season_ticket_form_check_box_1);
                        if (checkBox.getTag().equals(field.name)) {
                            if (!checkBox.isChecked()) {
                                isValid = false;
                            }
                        }
                    }
                    case DATE: {
                        EditText editText = findViewById(R.id.season_ticket_form_date_1);
                        if (editText.getTag().equals(field.name)) {
                            // Exactly 10 characters, the length of a yyyy-MM-dd value, must be
                            // typed before the date is parsed below.
                            if (editText.length() != 10) {
                                isValid = false;
                            }
                        }
                    }
                }
            }

            if (isValid) {
                Bundle bundle = new Bundle();

                // The start date goes on exactly as typed; only the end date is computed.
                EditText editText = findViewById(R.id.season_ticket_form_date_1);
                bundle.putString("startDate", editText.getText().toString());


                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                Calendar c = new GregorianCalendar();

                try {

                    // In these two flavours the validity comes from the period string of the first
                    // selected ticket; in the others it comes from ticketType.
                    if (Flavour.isGniezno() || Flavour.isKoszalin()) {

                        c.setTime(sdf.parse(editText.getText().toString()));


                        // Tested before the "month" and "day" branches because this value contains
                        // both words. It adds three months for a quarter ticket and one month for
                        // any other, with no day taken off.
                        if (getSelectedTickets().get(0).period.contains("last_month_day")) {
                            if (isQuarterTicketType(getSelectedTickets().get(0)))
                                c.add(Calendar.MONTH, 3);
                            else
                                c.add(Calendar.MONTH, 1);

                        } else if (getSelectedTickets().get(0).period.contains("minute")) {
                            // The unit word is replaced by a space and the rest trimmed, so "30
                            // minute" becomes "30" and adds 30 minutes.
                            String strMinutes = getSelectedTickets().get(0).period.replace("minute", " ").trim();
                            if (strMinutes != null) {
                                c.add(Calendar.MINUTE, Integer.parseInt(strMinutes));


                            }
                        } else if (getSelectedTickets().get(0).period.contains("hour")) {
                            String strHour = getSelectedTickets().get(0).period.replace("hour", " ").trim();
                            if (strHour != null) {
                                // add moves the time forward by that many hours and carries into
                                // the next day as needed.
                                c.add(Calendar.HOUR, Integer.parseInt(strHour));


                            }
                        } else if (getSelectedTickets().get(0).period.contains("day")) {
                            String strDay = getSelectedTickets().get(0).period.replace("day", " ").trim();
                            if (strDay != null) {
                                // Day, month and year periods end the day before the same point
                                // one period later, so "30 day" gives the start date plus 29 days.
                                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(strDay));
                                c.add(Calendar.DAY_OF_MONTH, -1);

                            }
                        } else if (getSelectedTickets().get(0).period.contains("month")) {
                            String strMonth = getSelectedTickets().get(0).period.replace("month", " ").trim();
                            if (strMonth != null) {
                                // For example, "1 month" from the first day of a month gives the
                                // last day of that month.
                                c.add(Calendar.MONTH, Integer.parseInt(strMonth));
                                c.add(Calendar.DAY_OF_MONTH, -1);

                            }
                        } else if (getSelectedTickets().get(0).period.contains("year")) {
                            String strYear = getSelectedTickets().get(0).period.replace("year", " ").trim();
                            if (strYear != null) {
                                c.add(Calendar.YEAR, Integer.parseInt(strYear));
                                c.add(Calendar.DAY_OF_MONTH, -1);

                            }
                        }
                    } else {
                        c.setTime(sdf.parse(editText.getText().toString()));

                        // Codes 3 and 7 add one month and code 4 three months. Code 5 adds four or
                        // five months and code 6 six or twelve, each chosen by a substring of the
                        // ticket name.
                        if (ticketType == 3 || ticketType == 7) {
                            c.add(Calendar.MONTH, 1);
                        } else if (ticketType == 4) {
                            c.add(Calendar.MONTH, 3);
                        } else if (ticketType == 5) {
                            if (getSelectedTickets().get(0).name.contains("czteromiesięczny")) {
                                c.add(Calendar.MONTH, 4);
                            } else {
                                c.add(Calendar.MONTH, 5);
                            }
                        } else if (ticketType == 6) {
                            if (getSelectedTickets().get(0).name.contains("6-miesięczny")) {
                                c.add(Calendar.MONTH, 6);
                            } else {
                                c.add(Calendar.MONTH, 12);
                            }
                        }

                        // The end date is inclusive, so one day is taken off the shifted date. For
                        // code 4, a start on the 15th ends on the 14th three months later.
                        c.add(Calendar.DAY_OF_MONTH, -1);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Formatted with the same yyyy-MM-dd pattern used for parsing, so both dates reach
                // the payment fragment in one format.
                bundle.putString("endDate", sdf.format(c.getTime()));

                Fragment fragment = ChoosePaymentFragment.newInstance();
                fragment.setArguments(bundle);

                replaceFragment(fragment, "ChoosePayment");

            } else {
                Tools.showAlertDialog(R.string.fill_all_data);
            }
        }
    }

    /**
     * A substring match against a localised resource string, so it only works while the ticket
     * name uses the same wording.
     */
    private boolean isQuarterTicketType(GetTickets.Ticket ticket) {
        return ticket.name.contains(getResources().getString(R.string.ticket_tpye_quarter));
    }

    /**
     * Season categories place a season order and carnets and cemetery entrances use their own
     * tasks. Anything else, a null category included, becomes a one-time ticket order.
     */
    public void onPaymentBuyPress(View v) {
        if (choosenTicketType == GetUserTickets.TicketType.SEASON_REDUCED || choosenTicketType == GetUserTickets.TicketType.SEASON_REGULAR) {
            buySeasonTicket();
        } else {
            if (choosenTicketType == GetUserTickets.TicketType.CARNET_REGULAR) {
                buyCarnets();
            } else if (choosenTicketType == GetUserTickets.TicketType.ENTRANCE_TO_CEMETERY){
                buyEntranceToCemetery();
            } else {
                buyOneTimeTicket();
            }
        }
    }

    /**
     * The keyboard is hidden first because the focused view, often a form field, is about to be
     * removed. The fragment is then committed to the back stack under its tag, so Up returns to
     * the previous screen.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
    }

    /**
     * Fetches the account auth token, then loads the COF session token with it. It runs again when
     * the COF module reports an expired session and when the server answers UNKNOWN_ERROR2.
     */
    private void updateCofToken() {
        mAccountManager = AccountManager.get(this);
        mAccountManager.getAuthTokenByFeatures(context.getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    bundle = result.getResult();
                    new GetCofUserToken().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * The purchase entry points all follow one pattern: fetch a fresh auth token, keep its Bundle
     * for a possible retry, then start the matching task. If the token request fails, the
     * exception is only printed and nothing starts.
     */
    private void buyOneTimeTicket() {
        mAccountManager = AccountManager.get(this);
        mAccountManager.getAuthTokenByFeatures(context.getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    bundle = result.getResult();
                    new BuyOneTimeTicketsAsync().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Same pattern, ending in the cemetery entrance order.
     */
    private void buyEntranceToCemetery() {
        mAccountManager = AccountManager.get(this);
        mAccountManager.getAuthTokenByFeatures(context.getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    bundle = result.getResult();
                    new BuyEntranceToCemeteryAsync().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Same pattern, ending in the season order, which also sends ticketForm.
     */
    private void buySeasonTicket() {
        mAccountManager = AccountManager.get(this);
        mAccountManager.getAuthTokenByFeatures(context.getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    bundle = result.getResult();
                    new BuySeasonTicketAsync().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Same pattern, ending in the carnet order.
     */
    private void buyCarnets() {
        mAccountManager = AccountManager.get(this);
        mAccountManager.getAuthTokenByFeatures(context.getString(R.string.package_name), "full_access", null, this, null, null, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    bundle = result.getResult();
                    new BuyCarnetsAsync().execute(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    @Override
    public void onPaymentSuccess(PaymentReturned paymentReturned) {
        Log.d(TAG, "onPaymentSuccess");
        finishWithResult(true);
    }

    @Override
    public void onPaymentFailure(String errorMessage) {
        Log.d(TAG, "onPaymentFailure: " + errorMessage);
        finishWithResult(false);
    }

    @Override
    public String returnSessionToken() {
        Log.d(TAG, "returnSessionToken");
        return UserPreferences.getCOFToken(context);
    }

    @Override
    public void onSessionExpiredOrTokenError() {
        // Runs the token chain again, which saves a new token and calls initCofModule again.
        Log.d(TAG, "onSessionExpiredOrTokenError");
        updateCofToken();
    }

    /**
     * This String overload ends the purchase the same way as the one above.
     */
    @Override
    public void onPaymentSuccess(String s) {
        Log.d(TAG, "onPaymentSuccess");
        finishWithResult(true);
    }

    @Override
    public void onCardNotFound() {
        // The card errors from here to onLackOfFounds show a message and then report failure,
        // which closes the activity.
        Log.d(TAG, "onCardNotFound");
        Tools.showAlertDialog(getString(R.string.on_card_not_found));
        finishWithResult(false);
    }

    @Override
    public void onInvalidMpin() {
        Log.d(TAG, "onInvalidMpin");
        Tools.showAlertDialog(getString(R.string.on_invalid_mpin));
        finishWithResult(false);
    }

    @Override
    public void onCardNotVerified() {
        Tools.showAlertDialog(getString(R.string.on_card_not_verifed));
        Log.d(TAG, "onCardNotVerified");
        finishWithResult(false);
    }

    @Override
    public void onTransactionLimitReached() {
        Tools.showAlertDialog(getString(R.string.on_transaction_limit_reached));
        Log.d(TAG, "onTransactionLimitReached");
        finishWithResult(false);
    }

    @Override
    public void onCardBlockedCvc() {
        Tools.showAlertDialog(getString(R.string.on_card_blocked_cvc));
        Log.d(TAG, "onCardBlockedCvc");
        finishWithResult(false);
    }

    @Override
    public void onCvcError() {
        Tools.showAlertDialog(getString(R.string.on_cvc_error));
        Log.d(TAG, "onCvcError");
        finishWithResult(false);
    }

    @Override
    public void onCardExpired() {
        Tools.showAlertDialog(getString(R.string.on_card_expired));
        Log.d(TAG, "onCardExpired");
        finishWithResult(false);
    }

    @Override
    public void onLackOfFounds() {
        Log.d(TAG, "onLackOfFounds");
        Tools.showAlertDialog(getString(R.string.on_lack_of_founds));
        finishWithResult(false);
    }

    /**
     * This handler and the next two show a message but do not finish, so the activity stays on the
     * current screen.
     */
    @Override
    public void onSecurityIssueCardBlocked() {
        Tools.showAlertDialog(getString(R.string.on_security_issue));
        Log.d(TAG, "onSecurityIssueCardBlocked");
    }

    @Override
    public void onExternalError() {
        Tools.showAlertDialog(getString(R.string.on_external_error));
        Log.d(TAG, "onExternalError");
    }

    @Override
    public void onUnknownError() {
        Tools.showAlertDialog(getString(R.string.on_unknown_error));
        Log.d(TAG, "onUnknownError");
    }

    /**
     * Only logged; no result is set and the activity stays open.
     */
    @Override
    public void onResponseFailure() {
        Log.d(TAG, "onResponseFailure");
    }

    /**
     * Pairing outcomes only show a message and set no purchase result.
     */
    @Override
    public void onPairingSuccess() {
        Tools.showAlertDialog(getString(R.string.on_pair_success));
        Log.d(TAG, "onPairingSuccess");
    }

    @Override
    public void onPairingFailure() {
        Tools.showAlertDialog(getString(R.string.on_pair_failure));
        Log.d(TAG, "onPairingFailure");
    }

    @Override
    public void onModuleClosed() {

    }

    /**
     * Switches to cemetery mode. The category sends onPaymentBuyPress to buyEntranceToCemetery and
     * makes finishWithResult return TYPE_TICKET 1, and any earlier discount is cleared.
     */
    public void setTypeEnteranceToCemetery() {
        choosenTicketType = GetUserTickets.TicketType.ENTRANCE_TO_CEMETERY;
        ticketType = 10;
        discountId = 0;
    }

    /**
     * Loads the COF session token. The GetCofToken instance is kept in a field so onPostExecute
     * can read the token stored by the background call.
     */
    private class GetCofUserToken extends AsyncTask<String, Void, GetCofToken.Status> {
        GetCofToken getToken;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GetCofToken.Status doInBackground(String... params) {
            getToken = new GetCofToken();
            return getToken.get(params[0]);

        }

        @Override
        protected void onPostExecute(GetCofToken.Status status) {
            switch (status) {
                case OK:
                    UserPreferences.saveCOFToken(context, getToken.token);
                    initCofModule();
                    // Set before the waiting payment is started; otherwise startCofModule would
                    // put it straight back into pendingCofPayment.
                    cofReady = true;
                    if (pendingCofPayment != null) {
                        startCofModule(pendingCofPayment);
                        pendingCofPayment = null;
                    }
                    break;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                case UNKNOWN_ERROR1:
                case UNKNOWN_ERROR3:
                case UNKNOWN_ERROR4:
                case UNKNOWN_ERROR5:
                case EMPTY:
                    Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    break;
                case UNKNOWN_ERROR2:
                    // UNKNOWN_ERROR2 is treated like a stale auth token: the cached token is
                    // invalidated and fetched again at most twice, with the counter shared with
                    // the purchase tasks.
                    if (repeats < 2) {
                        repeats++;
                        MKMAccountManager.invalidateAuthToken(context, bundle.getString(AccountManager.KEY_AUTHTOKEN));
                        updateCofToken();
                    } else {
                        repeats = 0;
                        Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    }
                    break;
                default:
                    Tools.showAlertDialog(R.string.unknown_error);
            }
        }
    }

    /**
     * Loads the user's profile form and copies the fields P24 needs into ClientData.
     * doInBackground returns whether the form loaded.
     */
    private class SetP24PaymentClientData extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... token) {
            editForm = new EditForm();
            EditForm.Status status = editForm.get(token[0]);
            switch (status) {
                case OK:
                    return true;
                case EMPTY_TOKEN:
                case NO_USER_FOR_TOKEN:
                case NO_REGISTER_AVAILABLE:
                    Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    break;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                default:
                    Tools.showAlertDialog(R.string.unknown_error);
                    break;
            }
            // Cleared on failure; onPostExecute reads the fields only when the result is true.
            editForm = null;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Address and name each join two fields: street, a space, flat number, and first
                // name, a space, last name, so street "A" with flat "5" gives "A 5". A missing
                // field drops its part, and the single-field details keep their previous static
                // values.
                String address = "";
                String name = "";
                for (FormField field : editForm.fields) {
                    if (field.name.equals("UserDetails.postal_code2")) {
                        ClientData.zipCode = field.value.toString();
                    }
                    if (field.name.equals("UserDetails.city2")) {
                        ClientData.city = field.value.toString();
                    }
                    if (field.name.equals("User.login")) {
                        ClientData.phone = field.value.toString();
                    }
                    if (field.name.equals("UserDetails.email")) {
                        ClientData.email = field.value.toString();
                    }
                    if (field.name.equals("UserDetails.street2")) {
                        address += field.value + " ";
                    }
                    if (field.name.equals("UserDetails.flat_nr2")) {
                        address += field.value;
                    }
                    if (field.name.equals("User.first_name")) {
                        name += field.value + " ";
                    }
                    if (field.name.equals("User.last_name")) {
                        name += field.value;
                    }
                }
                ClientData.address = address;
                ClientData.name = name;
            }
        }
    }

    /**
     * Static holder for the P24 customer details; it outlives the activity and is shared by all
     * instances.
     */
    private static class ClientData {
        public static String phone;
        public static String email;
        public static String address;
        public static String zipCode;
        public static String city;
        public static String name;
    }

    /**
     * Registers a one-time ticket order on the server. On OK it starts the payment method chosen
     * in ChoosePaymentFragment with the amount, transaction id and description the server
     * returned.
     */
    private class BuyOneTimeTicketsAsync extends AsyncTask<String, Void, BuyOneTimeTickets.Status> {
        BuyOneTimeTickets buyTickets;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected BuyOneTimeTickets.Status doInBackground(String... params) {
            buyTickets = new BuyOneTimeTickets();
            // Sends all selected tickets with the current discount and the auth token from the
            // account callback.
            return buyTickets.send(tickets, params[0], discountId);
        }

        @Override
        protected void onPostExecute(BuyOneTimeTickets.Status status) {

            switch (status) {
                case OK:
                    // Each branch hides the dialog itself, and the return skips the hide at the
                    // end, which would otherwise call dismiss on the field the first hide set to
                    // null.
                    switch (ChoosePaymentFragment.paymentMethod) {
                        case COF:
                            // Amount, merchant id and item id are passed as strings.
                            // startCofModule holds the payment if the COF token has not arrived
                            // yet.
                            Payment payment = new Payment();
                            payment.setAmount(buyTickets.amount + "");
                            payment.setMid(ConfigManager.getCofMid() + "");
                            payment.setItemId(buyTickets.transactionId + "");
                            payment.setDescription(buyTickets.description);
                            payment.setCurrency(getString(R.string.currency));

                            startCofModule(payment);
                            hideProgressDialog();
                            break;
                        case INAPP:
                            ArrayList<TallatiaApiProduct> setProducts = new ArrayList<>();
                            // One product carries the whole order; the result comes back through
                            // onActivityResult under the in-app request code.
                            setProducts.add(new TallatiaApiProduct(0, buyTickets.amount, buyTickets.description, String.valueOf(buyTickets.transactionId), "data"));

                            TallatiaApiPayment tallatiaApiPayment = new TallatiaApiPayment(context, ConfigManager.getSandboxEnabled(), ConfigManager.getInappPartnerId(), ConfigManager.getInappMerchantName(), "goPay", "goPayMKM", setProducts, null, getString(R.string.app_name_mkm));

                            startActivityForResult(tallatiaApiPayment.getInitializePaymentIntent(), MASTERPASS_REQUEST_CODE);
                            hideProgressDialog();
                            break;
                        case PRZELEWY24:
                            // The server transaction id becomes the P24 session id, and sandbox
                            // mode follows the configured flag.
                            TransactionParams params = initP24Payment(buyTickets.description, "" + buyTickets.transactionId, buyTickets.amount);
                            TrnDirectParams trnDirectParams = TrnDirectParams
                                    .create(params)
                                    .setSandbox(ConfigManager.getSandboxEnabled());


                            Intent intent = TransferActivity.getIntentForTrnDirect(getApplicationContext(), trnDirectParams);
                            startActivityForResult(intent, P24_REQUEST_CODE);
                            hideProgressDialog();
                            break;
                        default:
                            // With any other payment method, only the dialog is hidden and the
                            // activity stays open with nothing started.
                            hideProgressDialog();
                            break;
                    }
                    return;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                case INVALID_POST:
                case IT_IS_NOT_ONE_TIME_TICKET:
                case TICKETS_HAVE_NO_DISCOUNT:
                case TICKET_DOES_NOT_EXIST:
                case NO_MKM_TICKETS:
                case NO_DISCOUNT:
                case PRISE_COUNT_ERROR:
                case EMPTY:
                case NO_PERMISSION_TO_DISCOUNT:
                    Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    break;
                // An invalid token is invalidated and the whole purchase started again, at most
                // twice in a row, before the error is shown.
                case INVALID_TOKEN:
                    if (repeats < 2) {
                        repeats++;
                        MKMAccountManager.invalidateAuthToken(context, bundle.getString(AccountManager.KEY_AUTHTOKEN));
                        buyOneTimeTicket();
                    } else {
                        repeats = 0;
                        Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    }
                    break;
                default:
                    Tools.showAlertDialog(R.string.unknown_error);
            }
            // Reached only for non-OK statuses, including right after a retry was started; the
            // retry task shows the dialog again in its onPreExecute.
            hideProgressDialog();
        }
    }

    /**
     * Same flow as BuyOneTimeTicketsAsync, but the order goes through the cemetery entrance
     * request and uses the status values of one-time tickets.
     */
    private class BuyEntranceToCemeteryAsync extends AsyncTask<String, Void, BuyOneTimeTickets.Status> {
        BuyOneTimeTickets buyTickets;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected BuyOneTimeTickets.Status doInBackground(String... params) {
            buyTickets = new BuyOneTimeTickets();
            return buyTickets.sendEntanceToCemetery(tickets, params[0], discountId);
        }

        @Override
        protected void onPostExecute(BuyOneTimeTickets.Status status) {

            switch (status) {
                case OK:
                    switch (ChoosePaymentFragment.paymentMethod) {
                        case COF:
                            Payment payment = new Payment();
                            payment.setAmount(buyTickets.amount + "");
                            // The cemetery path takes the COF merchant id and in-app settings from
                            // resources, and always passes false to TallatiaApiPayment, while the
                            // other purchase tasks read these values from ConfigManager.
                            payment.setMid(getResources().getInteger(R.integer.cof_mid) + "");
                            payment.setItemId(buyTickets.transactionId + "");
                            payment.setDescription(buyTickets.description);
                            payment.setCurrency(getString(R.string.currency));

                            // As in the other tasks, the payment waits in pendingCofPayment if the
                            // COF token is not ready.
                            startCofModule(payment);
                            hideProgressDialog();
                            break;
                        case INAPP:
                            ArrayList<TallatiaApiProduct> setProducts = new ArrayList<>();
                            setProducts.add(new TallatiaApiProduct(0, buyTickets.amount, buyTickets.description, String.valueOf(buyTickets.transactionId), "data"));

                            TallatiaApiPayment tallatiaApiPayment = new TallatiaApiPayment(context,false, getResources().getInteger(R.integer.inapp_partner_id), getResources().getString(R.string.inapp_merchant_name), "goPay", "goPayMKM", setProducts, null, getString(R.string.app_name_mkm));

                            startActivityForResult(tallatiaApiPayment.getInitializePaymentIntent(), MASTERPASS_REQUEST_CODE);
                            hideProgressDialog();
                            break;
                        case PRZELEWY24:
                            TransactionParams params = initP24Payment(buyTickets.description, "" + buyTickets.transactionId, buyTickets.amount);
                            TrnDirectParams trnDirectParams = TrnDirectParams
                                    .create(params)
                                    .setSandbox(ConfigManager.getSandboxEnabled());


                            Intent intent = TransferActivity.getIntentForTrnDirect(getApplicationContext(), trnDirectParams);
                            startActivityForResult(intent, P24_REQUEST_CODE);
                            hideProgressDialog();
                            break;
                        default:
                            hideProgressDialog();
                            break;
                    }
                    return;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                case INVALID_POST:
                case IT_IS_NOT_ONE_TIME_TICKET:
                case TICKETS_HAVE_NO_DISCOUNT:
                case TICKET_DOES_NOT_EXIST:
                case NO_MKM_TICKETS:
                case NO_DISCOUNT:
                case PRISE_COUNT_ERROR:
                case EMPTY:
                case NO_PERMISSION_TO_DISCOUNT:
                    Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    break;
                case INVALID_TOKEN:
                    if (repeats < 2) {
                        repeats++;
                        // The retry starts the cemetery purchase again, not the one-time one.
                        MKMAccountManager.invalidateAuthToken(context, bundle.getString(AccountManager.KEY_AUTHTOKEN));
                        buyEntranceToCemetery();
                    } else {
                        repeats = 0;
                        Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    }
                    break;
                default:
                    Tools.showAlertDialog(R.string.unknown_error);
            }
            hideProgressDialog();
        }
    }

    /**
     * Carnet orders go through BuyPasses; the payment and retry handling match the one-time task.
     */
    private class BuyCarnetsAsync extends AsyncTask<String, Void, BuyPasses.Status> {
        BuyPasses buyPasses;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected BuyPasses.Status doInBackground(String... params) {
            buyPasses = new BuyPasses();
            return buyPasses.send(tickets, params[0], discountId);
        }

        @Override
        protected void onPostExecute(BuyPasses.Status status) {

            switch (status) {
                case OK:
                    switch (ChoosePaymentFragment.paymentMethod) {
                        case COF:
                            Payment payment = new Payment();
                            payment.setAmount(buyPasses.amount + "");
                            payment.setMid(ConfigManager.getCofMid() + "");
                            payment.setItemId(buyPasses.transactionId + "");
                            payment.setDescription(buyPasses.description);
                            payment.setCurrency(getString(R.string.currency));

                            startCofModule(payment);
                            hideProgressDialog();
                            break;
                        case INAPP:
                            ArrayList<TallatiaApiProduct> setProducts = new ArrayList<>();
                            setProducts.add(new TallatiaApiProduct(0, buyPasses.amount, buyPasses.description, String.valueOf(buyPasses.transactionId), "data"));

                            TallatiaApiPayment tallatiaApiPayment = new TallatiaApiPayment(context, ConfigManager.getSandboxEnabled(), ConfigManager.getInappPartnerId(), ConfigManager.getInappMerchantName(), "goPay", "goPayMKM", setProducts, null, getString(R.string.app_name_mkm));

                            startActivityForResult(tallatiaApiPayment.getInitializePaymentIntent(), MASTERPASS_REQUEST_CODE);
                            hideProgressDialog();
                            break;
                        case PRZELEWY24:
                            TransactionParams params = initP24Payment(buyPasses.description, "" + buyPasses.transactionId, buyPasses.amount);
                            TrnDirectParams trnDirectParams = TrnDirectParams
                                    .create(params)
                                    .setSandbox(ConfigManager.getSandboxEnabled());


                            Intent intent = TransferActivity.getIntentForTrnDirect(getApplicationContext(), trnDirectParams);
                            startActivityForResult(intent, P24_REQUEST_CODE);
                            hideProgressDialog();
                            break;
                        default:
                            hideProgressDialog();
                            break;
                    }
                    return;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                case INVALID_POST:
                case IT_IS_NOT_ONE_TIME_TICKET:
                case TICKETS_HAVE_NO_DISCOUNT:
                case TICKET_DOES_NOT_EXIST:
                case NO_MKM_TICKETS:
                case NO_DISCOUNT:
                case PRISE_COUNT_ERROR:
                case EMPTY:
                case NO_PERMISSION_TO_DISCOUNT:
                    Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    break;
                case INVALID_TOKEN:
                    if (repeats < 2) {
                        repeats++;
                        MKMAccountManager.invalidateAuthToken(context, bundle.getString(AccountManager.KEY_AUTHTOKEN));
                        buyCarnets();
                    } else {
                        repeats = 0;
                        Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    }
                    break;
                default:
                    Tools.showAlertDialog(R.string.unknown_error);
            }
            hideProgressDialog();
        }
    }

    /**
     * Season orders send only the first selected ticket's id together with the filled ticket form.
     */
    private class BuySeasonTicketAsync extends AsyncTask<String, Void, BuySeasonTicket.Status> {
        BuySeasonTicket buyTicket;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected BuySeasonTicket.Status doInBackground(String... params) {
            buyTicket = new BuySeasonTicket();
            // tickets.get(0) needs a non-empty list; onBuyPressed and onBuySeasonPressed check
            // that before the payment screen is shown.
            return buyTicket.send(tickets.get(0).id, ticketForm, params[0], discountId);
        }

        @Override
        protected void onPostExecute(BuySeasonTicket.Status status) {

            switch (status) {
                case OK:
                    switch (ChoosePaymentFragment.paymentMethod) {
                        case COF:
                            Payment payment = new Payment();
                            payment.setAmount(buyTicket.amount + "");
                            payment.setMid(ConfigManager.getCofMid() + "");
                            payment.setItemId(buyTicket.transactionId + "");
                            payment.setDescription(buyTicket.description);
                            payment.setCurrency(getString(R.string.currency));

                            startCofModule(payment);
                            hideProgressDialog();
                            break;
                        case INAPP:
                            ArrayList<TallatiaApiProduct> setProducts = new ArrayList<>();
                            setProducts.add(new TallatiaApiProduct(0, buyTicket.amount, buyTicket.description, String.valueOf(buyTicket.transactionId), "data"));

                            TallatiaApiPayment tallatiaApiPayment = new TallatiaApiPayment(context, ConfigManager.getSandboxEnabled(), ConfigManager.getInappPartnerId(), ConfigManager.getInappMerchantName(), "goPay", "goPayMKM", setProducts, null, getString(R.string.app_name_mkm));

                            startActivityForResult(tallatiaApiPayment.getInitializePaymentIntent(), MASTERPASS_REQUEST_CODE);
                            hideProgressDialog();
                            break;
                        case PRZELEWY24:
                            TransactionParams params = initP24Payment(buyTicket.description, "" + buyTicket.transactionId, buyTicket.amount);
                            TrnDirectParams trnDirectParams = TrnDirectParams
                                    .create(params)
                                    .setSandbox(ConfigManager.getSandboxEnabled());


                            Intent intent = TransferActivity.getIntentForTrnDirect(getApplicationContext(), trnDirectParams);
                            startActivityForResult(intent, P24_REQUEST_CODE);
                            hideProgressDialog();
                            break;
                        default:
                            hideProgressDialog();
                            break;
                    }
                    return;
                case NO_CONNECTION:
                    Tools.showAlertDialog(R.string.no_connection);
                    break;
                // Season statuses such as INVALID_DATA and MISSING_FIELDS are shown as a server
                // error naming the status.
                case INVALID_POST:
                case INVALID_DATA:
                case IT_IS_NOT_SEASON_TICKET:
                case TICKET_DOES_NOT_EXIST:
                case NO_DISCOUNT:
                case EMPTY:
                case MISSING_FIELDS:
                case NO_PERMISSION_TO_DISCOUNT:

                    Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    break;
                case INVALID_TOKEN:
                    if (repeats < 2) {
                        repeats++;
                        MKMAccountManager.invalidateAuthToken(context, bundle.getString(AccountManager.KEY_AUTHTOKEN));
                        // Retries the season order with a fresh token; the ticket form kept in
                        // ticketForm is sent again.
                        buySeasonTicket();
                    } else {
                        repeats = 0;
                        Tools.showAlertDialog(getString(R.string.server_error, status.toString()));
                    }
                    break;
                default:
                    Tools.showAlertDialog(R.string.unknown_error);
            }
            hideProgressDialog();
        }
    }
}
