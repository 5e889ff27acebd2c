/*
 * Carries the payment Gson reads from the response's "data" object as a PaymentReturned, returned
 * and replaced as is; it stays null when the body has no "data".
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.models.PaymentReturned;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class PostPaymentResponse extends SimpleResponse
{
    @SerializedName("data")
    PaymentReturned payment;

    public PaymentReturned getPayment()
    {
        return payment;
    }

    public void setPayment(PaymentReturned payment)
    {
        this.payment = payment;
    }
}
