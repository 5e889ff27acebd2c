/*
 * Stand-in for Przelewy24's p24lib (pl.przelewy24.p24lib.transfer.TransferActivity, not served):
 * the screen that takes a direct bank transfer and answers the caller with a TransferResult.
 * Like a billing service that is not there, it takes no money: every transfer ends unpaid, unless
 * a test has called acceptNextTransfer() first. Then the next transfer is paid: it sends the
 * provider's status call to the urlStatus the app gave (form-encoded p24_session_id, p24_amount,
 * p24_order_id, ...), so the shop marks the transaction paid, and answers success.
 */
package pl.przelewy24.p24lib.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import pl.przelewy24.p24lib.transfer.direct.TransactionParams;
import pl.przelewy24.p24lib.transfer.direct.TrnDirectParams;

public class TransferActivity extends Activity {

    private static final String EXTRA_PARAMS = "pl.przelewy24.p24lib.transfer.PARAMS";
    private static final String EXTRA_SUCCESS = "pl.przelewy24.p24lib.transfer.SUCCESS";

    private static final AtomicBoolean acceptNext = new AtomicBoolean();
    private static final AtomicInteger orderIds = new AtomicInteger(100000);

    /** Test hook: the next transfer is paid. */
    public static void acceptNextTransfer() {
        acceptNext.set(true);
    }

    public static Intent getIntentForTrnDirect(Context context, TrnDirectParams params) {
        return new Intent(context, TransferActivity.class).putExtra(EXTRA_PARAMS, params);
    }

    public static TransferResult parseResult(Intent data) {
        return new TransferResult(data != null && data.getBooleanExtra(EXTRA_SUCCESS, false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TrnDirectParams params = (TrnDirectParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        // Without the test hook the transfer ends unpaid at once, with no page shown, unlike
        // p24lib, which opens the bank's payment page.
        if (params == null || !acceptNext.getAndSet(false)) {
            answer(false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean paid = sendStatus(params.getTransactionParams());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answer(paid);
                    }
                });
            }
        }).start();
    }

    private void answer(boolean success) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SUCCESS, success));
        finish();
    }

    /** The provider's status call to the shop; true when the shop took it (HTTP 200). */
    private static boolean sendStatus(TransactionParams p) {
        try {
            // A local counter from 100001 upwards, not an order number issued by Przelewy24.
            int orderId = orderIds.incrementAndGet();
            String sign = md5(p.getSessionId() + "|" + orderId + "|" + p.getAmount() + "|" + p.getCurrency() + "|" + p.getCrc());
            String form = "p24_merchant_id=" + p.getMerchantId()
                    + "&p24_session_id=" + enc(p.getSessionId())
                    + "&p24_amount=" + p.getAmount()
                    + "&p24_currency=" + enc(p.getCurrency())
                    + "&p24_order_id=" + orderId
                    + "&p24_sign=" + sign;
            HttpURLConnection conn = (HttpURLConnection) new URL(p.getUrlStatus()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form.getBytes(StandardCharsets.UTF_8));
            os.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
