/*
 * Sends the getMasterPassSelectorLink SOAP request and turns the reply into a
 * GetMasterpassSelectorLinkSoapEngineResponse. The public method delegates to a private one that
 * takes the namespace, URL and session token from the SoapEngine passed in, adds a one-item
 * shopping cart, posts it with ksoap2, then parses the status and, on success, the link values.
 * Failures are caught rather than thrown: after a failed call, connectionStatus keeps its default
 * CONNECTION_STATUS_ERROR_NETWORK.
 */
package pl.tallatia.api.soap;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.tallatia.api.util.Log;

public class SoapEngineMasterpass {

    /**
     * The tag is taken from SoapEngine, so log lines from this class appear under SoapEngine's
     * name.
     */
    private static final String TAG = SoapEngine.class.getSimpleName();

    public GetMasterpassSelectorLinkSoapEngineResponse getMasterpassSelectorLink(String callbackUrl, String partnerId, String currency, ShoppingCart shoppingCart,
                                                                                 SoapEngine engine) {
        Log.logCurrentMethodName(TAG);
        GetMasterpassSelectorLinkSoapEngineResponse res = new GetMasterpassSelectorLinkSoapEngineResponse();
        // The instance created on the line above is replaced at once by the private method's
        // result.
        res = getMasterpassSelectorLinkPart(callbackUrl, partnerId, currency, shoppingCart, engine);
        if (res.connectionStatus == SoapEngineResponse.CONNECTION_STATUS_ERROR_NETWORK) { }
        return res;
    }

    private GetMasterpassSelectorLinkSoapEngineResponse getMasterpassSelectorLinkPart(String callbackUrl, String partnerId, String currency, ShoppingCart shoppingCart,
                                                                                      SoapEngine engine) {

        final String METHOD = "getMasterPassSelectorLink";
        SoapObject request = engine.createSoapRequest(METHOD);
        request.addProperty("token", engine.getSessionToken());
        request.addProperty("callback_url", callbackUrl);
        request.addProperty("partner_id", partnerId);
        request.addProperty("currency", currency);

        // shopping cart with a single item
        SoapObject soCart = new SoapObject(engine.getNamespace(), "shopping_cart");

        SoapObject soCartItems = new SoapObject(engine.getNamespace(), "shoppingCartItem");

        // The single item element is named "0", nested as shopping_cart, then shoppingCartItem,
        // then the item.
        SoapObject shoppingCartItem = new SoapObject(engine.getNamespace(), Integer.toString(0));
        shoppingCartItem.addProperty("description", shoppingCart.getDescription());
        shoppingCartItem.addProperty("quantity", Integer.valueOf(shoppingCart.getQuanity()));
        shoppingCartItem.addProperty("amount", Integer.valueOf(shoppingCart.getAmount()));
        shoppingCartItem.addProperty("image_url", shoppingCart.getImageUrl());

        soCartItems.addSoapObject(shoppingCartItem);
        soCart.addSoapObject(soCartItems);
        request.addSoapObject(soCart);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        GetMasterpassSelectorLinkSoapEngineResponse res = new GetMasterpassSelectorLinkSoapEngineResponse();

        // CONNECTION_TIMEOUT, 30000 ms, is the timeout for the HTTP call.
        HttpTransportSE httpTransport = new HttpTransportSE(engine.getUrl(), SoapEngine.CONNECTION_TIMEOUT);
        if (Log.ON) {
            httpTransport.debug = true;
        }

        // The endpoint URL is also passed as the SOAPAction value.
        String methodUrl = engine.getUrl();
        try {
            httpTransport.call(methodUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) {
                Log.d(TAG, Log.getCurrentMethodName(), e);
            }

            // Returns the untouched response, so status is 0 and connectionStatus is the network
            // error; the finally block still logs first.
            return res;
        } finally {
            if (Log.ON) {
                Log.d(TAG, "Request: " + httpTransport.requestDump);
                try {
                    // Reading the response code can throw IOException; it is caught here so
                    // logging never changes the result.
                    Log.d(TAG, "HTTP " + httpTransport.getServiceConnection().getResponseCode() + ": " + httpTransport.responseDump);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            final SoapObject body = (SoapObject) envelope.bodyIn;
            res.status = Integer.parseInt(body.getPropertyAsString("status"));
            // connectionStatus becomes OK only after status parses; a missing or non-numeric
            // status lands in the catch with the network error left in place.
            res.connectionStatus = SoapEngineResponse.CONNECTION_STATUS_OK;
            // A missing link property throws, leaving any values read before it set.
            if (res.status == GetMasterpassSelectorLinkSoapEngineResponse.STATUS_OK) {
                res.setCallbackConfirmed(body.getPropertyAsString("callback_confirmed"));
                res.setAuthorizeUrl(body.getPropertyAsString("authorize_url"));
                res.setRequestToken(body.getPropertyAsString("request_token"));
                res.setRedirectUrl(body.getPropertyAsString("redirect_url"));
            }
        } catch (Exception e) {
            if (Log.ON) {
                Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
            }
        }

        return res;
    }
}
