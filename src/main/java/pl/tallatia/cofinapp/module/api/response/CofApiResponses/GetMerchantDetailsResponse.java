/*
 * Reads merchant details from a JSON body whose "data" object Gson fills into the private Data
 * class. The outer getters and setters forward to that object, and the setters return this for
 * chaining.
 */
package pl.tallatia.cofinapp.module.api.response.CofApiResponses;

import com.google.gson.annotations.SerializedName;

import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

public class GetMerchantDetailsResponse extends SimpleResponse
{
    @SerializedName("data")
    Data data;
    /**
     * Named verification levels as plain strings, for comparison with getVerificationType().
     */
    public static String WITHOUT_VERIFICATION = "WITHOUT_VERIFICATION";
    public static String LIGHT_VERIFICATION = "LIGHT_VERIFICATION";
    public static String STRONG_VERIFICATION = "STRONG_VERIFICATION";


    public String getName()
    {
        // Nothing in this class assigns data, so it comes only from deserialization. On a body
        // with no "data" key, or with "data": null, this call and the other accessors throw
        // NullPointerException.
        return data.getName();
    }

    public GetMerchantDetailsResponse setName(String name)
    {
        data.setName(name);
        return this;
    }

    public String getVerificationType()
    {
        return data.getVerificationType();
    }

    public GetMerchantDetailsResponse setVerificationType(String verificationType)
    {
        data.setVerificationType(verificationType);
        return this;
    }

    private class Data
    {
        @SerializedName("name")
        String name;

        @SerializedName("verificationType")
        String verificationType;

        public String getName()
        {
            return name;
        }

        public Data setName(String name)
        {
            this.name = name;
            return this;
        }

        public String getVerificationType()
        {
            return verificationType;
        }

        public Data setVerificationType(String verificationType)
        {
            this.verificationType = verificationType;
            return this;
        }
    }
}
