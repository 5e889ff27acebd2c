/*
 * Fetches the coupon list in the background and turns its status into SoapCouponListListener
 * callbacks. onPreExecute signals start, and doInBackground calls getCouponList on the engine from
 * TallatiaApiEngine. onPostExecute signals the end, then dispatches on the status unless
 * cancelTask was called after start.
 */
package pl.tallatia.api.soap.task;

import android.os.AsyncTask;

import pl.tallatia.api.soap.GetCouponListSoapEngineResponse;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.data.result.TallatiaApiGetCouponListResult;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.soap.listener.SoapCouponListListener;

public class SoapGetCouponListTask extends AsyncTask<Void, Void, GetCouponListSoapEngineResponse> {

    private SoapCouponListListener soapCouponListListener;
    private SoapEngine soapEngine;
    private boolean isCanceled = false;

    public SoapGetCouponListTask(SoapCouponListListener soapCouponListListener) {
        this.soapCouponListListener = soapCouponListListener;
        this.soapEngine = TallatiaApiEngine.getSoapEngine();
    }

    public void cancelTask() {
        isCanceled = true;
    }

    @Override
    public void onPreExecute() {
        isCanceled = false;
        soapCouponListListener.onTaskStart();
    }

    @Override
    protected GetCouponListSoapEngineResponse doInBackground(Void... voids) {
        // The engine is passed as the argument to its own getCouponList method.
        return soapEngine.getCouponList(soapEngine);
    }

    @Override
    protected void onPostExecute(GetCouponListSoapEngineResponse getCouponListSoapEngineResponse) {
        // onTaskEnd is called before the cancel check, so it runs whether or not the task was
        // cancelled.
        soapCouponListListener.onTaskEnd();
        if (!isCanceled) {
            switch (getCouponListSoapEngineResponse.getStatus()) {
                // Only status 1 builds a TallatiaApiGetCouponListResult from the response and
                // hands on its coupons. Status 0 calls onStatusListEmpty, 5 calls
                // onStatusSessionExpired, and any other code, such as 3, calls onUnexpectedError.
                case 1:
                    TallatiaApiGetCouponListResult result = new TallatiaApiGetCouponListResult(getCouponListSoapEngineResponse);
                    soapCouponListListener.onStatusOk(result.getCoupons());
                    break;
                case 5:
                    soapCouponListListener.onStatusSessionExpired();
                    break;
                case 0:
                    soapCouponListListener.onStatusListEmpty();
                    break;
                default:
                    soapCouponListListener.onUnexpectedError();
                    break;
            }
        }
    }
}
