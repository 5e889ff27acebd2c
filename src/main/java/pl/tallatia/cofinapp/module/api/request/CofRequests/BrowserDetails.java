/*
 * Carries a browser and device description as a JSON body whose keys come from the Gson
 * SerializedName annotation on each field. Callers either supply all ten values or give only the
 * IP and screen size. In the second case the other fields are filled from the running JVM's
 * default locale and time zone plus fixed constants. The getters and setters read and write fields
 * without validation, so any value, null included, passes through unchanged.
 */
package pl.tallatia.cofinapp.module.api.request.CofRequests;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.TimeZone;

public class BrowserDetails {
   @SerializedName("browserIp")
    String       browserIp;
    @SerializedName("language")
    String       language;
    @SerializedName("javaEnabled")
    Boolean      javaEnabled;
    @SerializedName("jsEnabled")
    Boolean      jsEnabled;
    @SerializedName("screenColorDepth")
    String       screenColorDepth;
    @SerializedName("screenHeight")
    String       screenHeight;
    @SerializedName("screenWidth")
    String       screenWidth;
    @SerializedName("timezoneOffset")
    String       timezoneOffset;
    @SerializedName("userAgent")
    String       userAgent;
    @SerializedName("acceptHeader")
    String       acceptHeader;

    /**
     * Stores every argument as given; a null Boolean stays null and does not default to true or
     * false.
     */
    public BrowserDetails(String browserIp, String language, Boolean javaEnabled, Boolean jsEnabled, String screenColorDepth, String screenHeight, String screenWidth, String timezoneOffset, String userAgent, String acceptHeader) {
        this.browserIp = browserIp;
        this.language = language;
        this.javaEnabled = javaEnabled;
        this.jsEnabled = jsEnabled;
        this.screenColorDepth = screenColorDepth;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.timezoneOffset = timezoneOffset;
        this.userAgent = userAgent;
        this.acceptHeader = acceptHeader;
    }

    /**
     * Derived fields are computed once, here. A later change to the JVM default locale or time
     * zone does not update an object that already exists.
     */
    public BrowserDetails(String browserIp, String screenHeight, String screenWidth) {
        this.browserIp = browserIp;
        this.language =  getGeneratedLanguage();
        this.javaEnabled = getGeneratedJavaEnabled();
        this.jsEnabled = getGeneratedJsEnabled();
        this.screenColorDepth =  getGeneratedScreenColorDepth();
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.timezoneOffset =  getGeneratedTimezoneOffset();
        this.userAgent = getGeneratedUserAgent();
        this.acceptHeader = getGeneratedAcceptHeader();
    }

    public String getBrowserIp() {
        return browserIp;
    }

    public void setBrowserIp(String browserIp) {
        this.browserIp = browserIp;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean getJavaEnabled() {
        return javaEnabled;
    }

    public void setJavaEnabled(Boolean javaEnabled) {
        this.javaEnabled = javaEnabled;
    }

    public Boolean getJsEnabled() {
        return jsEnabled;
    }

    public void setJsEnabled(Boolean jsEnabled) {
        this.jsEnabled = jsEnabled;
    }

    public String getScreenColorDepth() {
        return screenColorDepth;
    }

    public void setScreenColorDepth(String screenColorDepth) {
        this.screenColorDepth = screenColorDepth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(String timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAcceptHeader() {
        return acceptHeader;
    }

    public void setAcceptHeader(String acceptHeader) {
        this.acceptHeader = acceptHeader;
    }

    /**
     * Always true; the short constructor uses it for javaEnabled.
     */
    public Boolean getGeneratedJavaEnabled() {
        return true;
    }

    /**
     * Always true; the short constructor uses it for jsEnabled.
     */
    public Boolean getGeneratedJsEnabled() {
        return true;
    }

    /**
     * Returns the language code of the default locale, for example "pl" for a Polish locale.
     */
    private String getGeneratedLanguage() {
        return Locale.getDefault().getLanguage();
    }

   /**
    * Converts the raw offset from milliseconds to whole minutes: for UTC+1, 3600000 / 1000 / 60
    * gives "60", and zones west of UTC give negative values. The raw offset ignores daylight
    * saving, so a UTC+1 zone still yields "60" in summer.
    */
   public String getGeneratedTimezoneOffset() {
       return String.valueOf(TimeZone.getDefault().getRawOffset() / 1000 / 60);
   }

    /**
     * Fixed value that does not depend on the host.
     */
    private String getGeneratedAcceptHeader() {
        return "application/json";
    }

    /**
     * Fixed depth that does not depend on the actual display.
     */
    private String getGeneratedScreenColorDepth() {
        return "32";
    }

    /**
     * Fixed user agent string that does not depend on the real client.
     */
    private String getGeneratedUserAgent() {
        return "Mozilla/5.0";
    }
}
