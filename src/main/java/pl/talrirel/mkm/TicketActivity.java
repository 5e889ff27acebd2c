/*
 * Shows one stored ticket passed in the "TICKET" extra: a QR code of its qr text, the active
 * security code and a table of its details. LoadTicket hides the content behind a progress dialog
 * and opens the database. It builds the QR bitmap in the background, then fills the views, shows
 * the content and closes the database. Each detail value is formatted by the formatter
 * TicketDetailFormatterFactory picks for it. The window is set to full brightness, and the action
 * bar style depends on the build flavour.
 */
package pl.talrirel.mkm;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.talrirel.mkm.database.MKMDbAdapter;
import pl.talrirel.mkm.database.Ticket;
import pl.talrirel.mkm.utils.Flavour;

/**
 * Ticket detailed information activity
 */
public class TicketActivity extends MKMActivity {
    /**
     * Class name, usable as a log tag.
     */
    public static final String TAG = TicketActivity.class.getSimpleName();

    /**
     * The activity itself, kept for the dialog, inflater and animation used inside LoadTicket.
     */
    private Context context;
    /**
     * Opened in LoadTicket.onPreExecute and closed in onPostExecute, after the security code has
     * been read.
     */
    private MKMDbAdapter database;
    private ProgressDialog progressDialog;
    private Ticket ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_ticket);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);

        context = this;
        database = new MKMDbAdapter(context);
        // LoadTicket reads ticket.qr and ticket.ticketDetails, so the intent has to carry this
        // extra.
        ticket = getIntent().getParcelableExtra("TICKET");
        new LoadTicket().execute();

        // These three flavours use the layout's Toolbar with a custom up icon; the others put an
        // animated logo into the default action bar as a custom view.
        if (Flavour.isSzczecin() || Flavour.isGniezno() || Flavour.isKoszalin()) {
            Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(actionBar);
            setSupportActionBar(actionBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ik_wstecz);

            ImageView imageView = (ImageView)actionBar.findViewById(R.id.action_bar_logo);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.logo_animation);
            imageView.startAnimation(animation);
        } else {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setCustomView(R.layout.animated_logo);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            View v = actionBar.getCustomView();
            ImageView imageView = (ImageView) v.findViewById(R.id.action_bar_logo);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.logo_animation);
            imageView.startAnimation(animation);
        }

        //Zwiększa jasność ekranu aby łatwiej można było odczytać kod QR
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // 1F is the top of the 0–1 range and applies to this window only, not to the system
        // setting.
        layout.screenBrightness = 1F;
        getWindow().setAttributes(layout);
    }

    /**
     * Colours a row by index parity and returns the next index: 0 gets gray and returns 1, 1 gets
     * white and returns 2.
     */
    private int setRowColor(int rowIndex, View row) {
        if (rowIndex % 2 == 0) {
            row.setBackgroundColor(getResources().getColor(R.color.rowGray));
        } else {
            row.setBackgroundColor(getResources().getColor(R.color.main_white));
        }
        ++rowIndex;

        return rowIndex;
    }

    /**
     * Generate QR code bitmap image.
     * Code size is 90% of screen size width
     */
    public Bitmap generateQrCode(String qr) {
        // Returns null if encoding fails, which leaves the image view empty.
        QRCodeWriter writer = new QRCodeWriter();

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // On a 1080-pixel-wide display this is 972.0, so the code is encoded as a 972×972 matrix.
        float qrSize = size.x * 0.9f;

        Bitmap bitmap = null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>(1);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Level L has the least error correction, so the same data needs fewer modules and
            // each one is drawn larger.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            BitMatrix bits = writer.encode(qr, BarcodeFormat.QR_CODE, (int) qrSize, (int) qrSize, hints);
            // Width and height are read back from the matrix rather than reused from qrSize.
            int height = bits.getHeight();
            int width  = bits.getWidth();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Set modules become black and the rest white; RGB_565 suffices since only two
                    // colours are drawn.
                    bitmap.setPixel(x, y, bits.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Reads the query parameters whose names contain "linii" into a JSON object.
     */
    private JSONObject readBuyData(String url) {
        // Example: a query "nr_linii=12+A&x=1" yields {"nr_linii": "12 A"}; only "%20" and "+" are
        // decoded, and other escapes stay as they are. Parse errors are printed and whatever was
        // collected is returned.
        JSONObject result = new JSONObject();

        try {
            URI uri = new URI(url);
            String query =
                    uri.getQuery()
                            .replace("%20", " ")
                            .replace("+", " ");
            // Each pair is split at '=' into name and value.
            String parts[] = query.split("&");
            for (String param : parts) {
                String p[] = null;
                p = param.split("=");
                // Matching is a substring test, so any name containing "linii" is kept.
                if (p[0].contains("linii")) {
                    result.put(p[0], p[1]);
                }
            }
        } catch (URISyntaxException | JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Ordered steps: hide the content and open the database, build the QR off the main thread,
     * then fill the views and close the database.
     */
    private class LoadTicket extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.ticket_scrollview).setVisibility(View.INVISIBLE);
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            database.open();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Only the bitmap work runs in the background; the database is read in onPostExecute.
            return generateQrCode(ticket.qr);
        }

        @Override
        protected void onPostExecute(Bitmap qr) {
            ((ImageView) findViewById(R.id.ticket_qr)).setImageBitmap(qr);
            ((TextView) findViewById(R.id.ticket_token)).setText(database.getActiveSecurityCode());
            // Detail rows are added before the content is made visible.
            displayDetails(ticket);
            findViewById(R.id.ticket_scrollview).setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            // Closed only after getActiveSecurityCode has been read.
            database.close();
        }

        /**
         * Adds one row per detail in the order of ticket.ticketDetails; Koszalin alternates row
         * backgrounds, and other flavours keep the layout's default.
         */
        private void displayDetails(final Ticket ticket) {
            TableLayout table = (TableLayout) findViewById(R.id.ticket_details_table_layout);
            LayoutInflater inflator = LayoutInflater.from(context);
            int rowCounter = 0;
            for (Ticket.TicketDetail detail : ticket.ticketDetails) {
                View row = inflator.inflate(R.layout.ticket_detail_row_item, null);

                if (Flavour.isKoszalin()) {
                    rowCounter = setRowColor(rowCounter, row);
                }

                TextView labelTextView = (TextView) row.findViewById(R.id.ticket_detail_label_text_view);
                labelTextView.setText(detail.getLabel());

                // The factory chooses timestamp, currency or text formatting from the detail's own
                // flags.
                TicketDetailFormatter formatter = TicketDetailFormatterFactory.createFor(detail);
                TextView valueTextView = (TextView) row.findViewById(R.id.ticket_detail_value_text_view);
                valueTextView.setText(formatter.format(detail));

                table.addView(row);
            }
        }
    }
}
