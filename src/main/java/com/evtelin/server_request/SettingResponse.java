/*
 * Holds the mobile app settings the server returns, as one flat bean that Jackson fills from JSON
 * by the key named in each @JsonProperty, skipping keys it does not know, while the @Expose marks
 * let Gson read or write the same fields. A caller either lets a JSON library build it through the
 * no-argument constructor and the setters, or builds it by hand with the all-fields constructor.
 * The getters hand back the raw values with no parsing or checks. Most period, limit and range
 * settings are kept as strings that each reader must parse itself, and only three settings are
 * typed numbers. RESULT_SUCCESS and RESULT_FAILURE arrive in the same object as the settings.
 */
package com.evtelin.server_request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/// Mobile app settings response from the server
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingResponse implements Serializable{
    //------------------Fields------------------
    @JsonProperty("RESULT_SUCCESS")
    @Expose
    private String RESULT_SUCCESS;

    /**
     * Paired with wifiPoint2SSID below; both are stored exactly as received, so either stays null
     * when its key is missing from the JSON.
     */
    @JsonProperty("wifiPoint2Password")
    @Expose
    private String wifiPoint2Password;

    /**
     * Contact values such as this phone and the mail below are free-form strings; nothing in this
     * class checks their format.
     */
    @JsonProperty("itServicePhone")
    @Expose
    private String itServicePhone;

    @JsonProperty("itServiceMail")
    @Expose
    private String itServiceMail;

    @JsonProperty("cateringPhone")
    @Expose
    private String cateringPhone;

    /**
     * Kept as text even though it counts seconds, so a caller parses it, for example "30" to 30,
     * and has to handle null or a non-numeric value itself.
     */
    @JsonProperty("sendingBeaconsDataPeriodSeconds")
    @Expose
    private String sendingBeaconsDataPeriodSeconds;

    /**
     * First Wi-Fi point; its password is the next field. The second point's pair is split around
     * these two, with its password declared before its SSID.
     */
    @JsonProperty("wifiPoint1SSID")
    @Expose
    private String wifiPoint1SSID;

    @JsonProperty("wifiPoint1Password")
    @Expose
    private String wifiPoint1Password;

    @JsonProperty("wifiPoint2SSID")
    @Expose
    private String wifiPoint2SSID;

    /**
     * Filled from its own key in the same response as the settings; this class never compares it
     * with RESULT_SUCCESS, so the caller decides which outcome applies.
     */
    @JsonProperty("RESULT_FAILURE")
    @Expose
    private String RESULT_FAILURE;

    /**
     * The only boxed Integer among the settings: it stays null when the key is absent, so unboxing
     * it into an int without a null check throws NullPointerException. getAutorefreshPeriodSeconds
     * and getAutorefreshDynamicDataPeriodSeconds both read this one field.
     */
    @JsonProperty("autorefreshDynamicDataPeriodSeconds")
    @Expose
    private Integer autorefreshDynamicDataPeriodSeconds;

    /**
     * A day count kept as a string, like the other limits below; parse it before comparing ranges.
     */
    @JsonProperty("userMessagesRestRequestMaxRangeDays")
    @Expose
    private String userMessagesRestRequestMaxRangeDays;

    /**
     * The refresh period for these settings themselves is a string, unlike the dynamic-data period
     * above, which is an Integer.
     */
    @JsonProperty("autorefreshMobileAppSettingsPeriodSeconds")
    @Expose
    private String autorefreshMobileAppSettingsPeriodSeconds;

    @JsonProperty("autorefreshLabelUsersDictionaryDataPeriodSeconds")
    @Expose
    private String autorefreshLabelUsersDictionaryDataPeriodSeconds;

    @JsonProperty("checkDPAPeriodSeconds")
    @Expose
    private String checkDPAPeriodSeconds;

    /**
     * Seconds as text; for example "300" parses to 300, which is five minutes.
     */
    @JsonProperty("smsAuthCodeLifetimeSeconds")
    @Expose
    private String smsAuthCodeLifetimeSeconds;

    /**
     * A length limit stored as text; a caller that caps a list with it converts it first, for
     * example "50" to 50.
     */
    @JsonProperty("beaconsDataArrayMaxLength")
    @Expose
    private String beaconsDataArrayMaxLength;

    @JsonProperty("maxRoomBookDurationMinutes")
    @Expose
    private String maxRoomBookDurationMinutes;

    @JsonProperty("ewsAppointmentDefaultSubject")
    @Expose
    private String ewsAppointmentDefaultSubject;

    /**
     * Min and max arrive as two separate strings; nothing here checks that the min is not above
     * the max.
     */
    @JsonProperty("ewsAppointmentCreationHoursRangeMin")
    @Expose
    private String ewsAppointmentCreationHoursRangeMin;
    @JsonProperty("ewsAppointmentCreationHoursRangeMax")
    @Expose
    private String ewsAppointmentCreationHoursRangeMax;

    /**
     * The obtebex location id, user hash and server URL are plain strings; none of them is parsed
     * or validated here.
     */
    @JsonProperty("obtebexLocationId")
    @Expose
    private String obtebexLocationId;
    @JsonProperty("obtebexUserHash")
    @Expose
    private String obtebexUserHash;
    @JsonProperty("obtebexServerUrl")
    @Expose
    private String obtebexServerUrl;

    /**
     * An open string rather than an enum, so any value the server sends is accepted unchanged.
     */
    @JsonProperty("trackingDataProcessingMethod")
    @Expose
    private String trackingDataProcessingMethod;

    /**
     * A primitive int: when the key is missing the value stays 0 instead of null, so a caller
     * cannot tell an absent setting from an explicit zero.
     */
    @JsonProperty("restApiCallsStatisticPeriodSeconds")
    @Expose
    private int restApiCallsStatisticPeriodSeconds;
    /**
     * Also a primitive int, treated as a percentage by its name only; the class does not clamp it
     * to 0..100, so for example 150 is stored as is.
     */
    @JsonProperty("restApiCallsMinSuccessPercentage")
    @Expose
    private int restApiCallsMinSuccessPercentage;

    /**
     * This and supportMails hold a single String despite their plural names; any splitting into
     * several addresses is left to the caller.
     */
    @JsonProperty("logSenderMails")
    @Expose
    private String logSenderMails;

    @JsonProperty("supportPhone")
    @Expose
    private String supportPhone;

    @JsonProperty("supportMails")
    @Expose
    private String supportMails;

    //------------------Constructor------------------
    public SettingResponse() {
    }

    /**
     * Assigns each argument to the field of the same name. Since most parameters are Strings,
     * swapping two of them still compiles, so callers must keep the order of the field list. The
     * two int arguments have no null form, unlike the Integer autorefresh argument.
     */
    public SettingResponse(String RESULT_SUCCESS, String wifiPoint2Password, String itServicePhone, String itServiceMail, String cateringPhone, String sendingBeaconsDataPeriodSeconds, String wifiPoint1SSID, String wifiPoint1Password, String wifiPoint2SSID, String RESULT_FAILURE, Integer autorefreshDynamicDataPeriodSeconds, String userMessagesRestRequestMaxRangeDays, String autorefreshMobileAppSettingsPeriodSeconds, String autorefreshLabelUsersDictionaryDataPeriodSeconds, String checkDPAPeriodSeconds, String smsAuthCodeLifetimeSeconds, String beaconsDataArrayMaxLength, String maxRoomBookDurationMinutes, String ewsAppointmentDefaultSubject, String ewsAppointmentCreationHoursRangeMin, String ewsAppointmentCreationHoursRangeMax, String obtebexLocationId, String obtebexUserHash, String obtebexServerUrl, String trackingDataProcessingMethod, int restApiCallsStatisticPeriodSeconds, int restApiCallsMinSuccessPercentage, String logSenderMails, String supportPhone, String supportMails) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
        this.wifiPoint2Password = wifiPoint2Password;
        this.itServicePhone = itServicePhone;
        this.itServiceMail = itServiceMail;
        this.cateringPhone = cateringPhone;
        this.sendingBeaconsDataPeriodSeconds = sendingBeaconsDataPeriodSeconds;
        this.wifiPoint1SSID = wifiPoint1SSID;
        this.wifiPoint1Password = wifiPoint1Password;
        this.wifiPoint2SSID = wifiPoint2SSID;
        this.RESULT_FAILURE = RESULT_FAILURE;
        this.autorefreshDynamicDataPeriodSeconds = autorefreshDynamicDataPeriodSeconds;
        this.userMessagesRestRequestMaxRangeDays = userMessagesRestRequestMaxRangeDays;
        this.autorefreshMobileAppSettingsPeriodSeconds = autorefreshMobileAppSettingsPeriodSeconds;
        this.autorefreshLabelUsersDictionaryDataPeriodSeconds = autorefreshLabelUsersDictionaryDataPeriodSeconds;
        this.checkDPAPeriodSeconds = checkDPAPeriodSeconds;
        this.smsAuthCodeLifetimeSeconds = smsAuthCodeLifetimeSeconds;
        this.beaconsDataArrayMaxLength = beaconsDataArrayMaxLength;
        this.maxRoomBookDurationMinutes = maxRoomBookDurationMinutes;
        this.ewsAppointmentDefaultSubject = ewsAppointmentDefaultSubject;
        this.ewsAppointmentCreationHoursRangeMin = ewsAppointmentCreationHoursRangeMin;
        this.ewsAppointmentCreationHoursRangeMax = ewsAppointmentCreationHoursRangeMax;
        this.obtebexLocationId = obtebexLocationId;
        this.obtebexUserHash = obtebexUserHash;
        this.obtebexServerUrl = obtebexServerUrl;
        this.trackingDataProcessingMethod = trackingDataProcessingMethod;
        this.restApiCallsStatisticPeriodSeconds = restApiCallsStatisticPeriodSeconds;
        this.restApiCallsMinSuccessPercentage = restApiCallsMinSuccessPercentage;
        this.logSenderMails = logSenderMails;
        this.supportPhone = supportPhone;
        this.supportMails = supportMails;
    }

    //------------------Getters and Setters------------------


    public String getRESULT_SUCCESS() {
        // Returns the raw success marker, which is null when the response carried no
        // RESULT_SUCCESS key.
        return RESULT_SUCCESS;
    }

    public void setRESULT_SUCCESS(String RESULT_SUCCESS) {
        this.RESULT_SUCCESS = RESULT_SUCCESS;
    }

    public String getRESULT_FAILURE() {
        return RESULT_FAILURE;
    }

    public void setRESULT_FAILURE(String RESULT_FAILURE) {
        this.RESULT_FAILURE = RESULT_FAILURE;
    }

    public String getWifiPoint2Password() {
        return wifiPoint2Password;
    }

    public void setWifiPoint2Password(String wifiPoint2Password) {
        this.wifiPoint2Password = wifiPoint2Password;
    }

    public String getItServicePhone() {
        return itServicePhone;
    }

    public void setItServicePhone(String itServicePhone) {
        this.itServicePhone = itServicePhone;
    }

    public String getCateringPhone() {
        return cateringPhone;
    }

    public void setCateringPhone(String cateringPhone) {
        this.cateringPhone = cateringPhone;
    }

    public String getSendingBeaconsDataPeriodSeconds() {
        return sendingBeaconsDataPeriodSeconds;
    }


    public void setSendingBeaconsDataPeriodSeconds(String sendingBeaconsDataPeriodSeconds) {
        this.sendingBeaconsDataPeriodSeconds = sendingBeaconsDataPeriodSeconds;
    }

    public String getWifiPoint1SSID() {
        return wifiPoint1SSID;
    }

    public void setWifiPoint1SSID(String wifiPoint1SSID) {
        this.wifiPoint1SSID = wifiPoint1SSID;
    }

    public String getWifiPoint1Password() {
        return wifiPoint1Password;
    }

    public void setWifiPoint1Password(String wifiPoint1Password) {
        this.wifiPoint1Password = wifiPoint1Password;
    }

    public String getWifiPoint2SSID() {
        return wifiPoint2SSID;
    }

    public void setWifiPoint2SSID(String wifiPoint2SSID) {
        this.wifiPoint2SSID = wifiPoint2SSID;
    }

    /**
     * Alias for getAutorefreshDynamicDataPeriodSeconds: both return the same field. With Jackson's
     * default getter detection, writing this object to JSON also emits an extra
     * autorefreshPeriodSeconds key.
     */
    public Integer getAutorefreshPeriodSeconds() {
        return autorefreshDynamicDataPeriodSeconds;
    }

    /**
     * Writes the same field as setAutorefreshDynamicDataPeriodSeconds, so a later call to either
     * one overwrites the other's value.
     */
    public void setAutorefreshPeriodSeconds(Integer autorefreshPeriodSeconds) {
        this.autorefreshDynamicDataPeriodSeconds = autorefreshPeriodSeconds;
    }

    public String getUserMessagesRestRequestMaxRangeDays() {
        return userMessagesRestRequestMaxRangeDays;
    }

    public void setUserMessagesRestRequestMaxRangeDays(String userMessagesRestRequestMaxRangeDays) {
        this.userMessagesRestRequestMaxRangeDays = userMessagesRestRequestMaxRangeDays;
    }

    public String getAutorefreshMobileAppSettingsPeriodSeconds() {
        return autorefreshMobileAppSettingsPeriodSeconds;
    }

    public void setAutorefreshMobileAppSettingsPeriodSeconds(String autorefreshMobileAppSettingsPeriodSeconds) {
        this.autorefreshMobileAppSettingsPeriodSeconds = autorefreshMobileAppSettingsPeriodSeconds;
    }

    public Integer getAutorefreshDynamicDataPeriodSeconds() {
        return autorefreshDynamicDataPeriodSeconds;
    }

    public void setAutorefreshDynamicDataPeriodSeconds(Integer autorefreshDynamicDataPeriodSeconds) {
        this.autorefreshDynamicDataPeriodSeconds = autorefreshDynamicDataPeriodSeconds;
    }

    public String getAutorefreshLabelUsersDictionaryDataPeriodSeconds() {
        return autorefreshLabelUsersDictionaryDataPeriodSeconds;
    }

    public void setAutorefreshLabelUsersDictionaryDataPeriodSeconds(String autorefreshLabelUsersDictionaryDataPeriodSeconds) {
        this.autorefreshLabelUsersDictionaryDataPeriodSeconds = autorefreshLabelUsersDictionaryDataPeriodSeconds;
    }

    public String getCheckDPAPeriodSeconds() {
        return checkDPAPeriodSeconds;
    }

    public void setCheckDPAPeriodSeconds(String checkDPAPeriodSeconds) {
        this.checkDPAPeriodSeconds = checkDPAPeriodSeconds;
    }

    public String getSmsAuthCodeLifetimeSeconds() {
        return smsAuthCodeLifetimeSeconds;
    }

    public void setSmsAuthCodeLifetimeSeconds(String smsAuthCodeLifetimeSeconds) {
        this.smsAuthCodeLifetimeSeconds = smsAuthCodeLifetimeSeconds;
    }

    public String getBeaconsDataArrayMaxLength() {
        return beaconsDataArrayMaxLength;
    }

    public void setBeaconsDataArrayMaxLength(String beaconsDataArrayMaxLength) {
        this.beaconsDataArrayMaxLength = beaconsDataArrayMaxLength;
    }


    public String getItServiceMail() {
        return itServiceMail;
    }

    public void setItServiceMail(String itServiceMail) {
        this.itServiceMail = itServiceMail;
    }

    public String getMaxRoomBookDurationMinutes() {
        return maxRoomBookDurationMinutes;
    }

    public void setMaxRoomBookDurationMinutes(String maxRoomBookDurationMinutes) {
        this.maxRoomBookDurationMinutes = maxRoomBookDurationMinutes;
    }

    public String getEwsAppointmentDefaultSubject() {
        return ewsAppointmentDefaultSubject;
    }

    public void setEwsAppointmentDefaultSubject(String ewsAppointmentDefaultSubject) {
        this.ewsAppointmentDefaultSubject = ewsAppointmentDefaultSubject;
    }

    public String getEwsAppointmentCreationHoursRangeMin() {
        return ewsAppointmentCreationHoursRangeMin;
    }

    /**
     * Sets only the minimum; the maximum has its own setter below.
     */
    public void setEwsAppointmentCreationHoursRangeMin(String ewsAppointmentCreationHoursRange) {
        this.ewsAppointmentCreationHoursRangeMin = ewsAppointmentCreationHoursRange;
    }

    public String getEwsAppointmentCreationHoursRangeMax() {
        return ewsAppointmentCreationHoursRangeMax;
    }

    public void setEwsAppointmentCreationHoursRangeMax(String ewsAppointmentCreationHoursRange) {
        this.ewsAppointmentCreationHoursRangeMax = ewsAppointmentCreationHoursRange;
    }

    public String getObtebexLocationId() {
        return obtebexLocationId;
    }

    public void setObtebexLocationId(String obtebexLocationId) {
        this.obtebexLocationId = obtebexLocationId;
    }

    public String getObtebexUserHash() {
        return obtebexUserHash;
    }

    public void setObtebexUserHash(String obtebexUserHash) {
        this.obtebexUserHash = obtebexUserHash;
    }

    public String getObtebexServerUrl() {
        return obtebexServerUrl;
    }

    public void setObtebexServerUrl(String obtebexServerUrl) {
        this.obtebexServerUrl = obtebexServerUrl;
    }

    public String getTrackingDataProcessingMethod() {
        return trackingDataProcessingMethod;
    }

    public void setTrackingDataProcessingMethod(String trackingDataProcessingMethod) {
        this.trackingDataProcessingMethod = trackingDataProcessingMethod;
    }

    /**
     * Returns 0 when the server omitted the key, because the field is a primitive.
     */
    public int getRestApiCallsStatisticPeriodSeconds() {
        return restApiCallsStatisticPeriodSeconds;
    }

    public void setRestApiCallsStatisticPeriodSeconds(int restApiCallsStatisticPeriodSeconds) {
        this.restApiCallsStatisticPeriodSeconds = restApiCallsStatisticPeriodSeconds;
    }

    public int getRestApiCallsMinSuccessPercentage() {
        return restApiCallsMinSuccessPercentage;
    }

    public void setRestApiCallsMinSuccessPercentage(int restApiCallsMinSuccessPercentage) {
        this.restApiCallsMinSuccessPercentage = restApiCallsMinSuccessPercentage;
    }

    public String getLogSenderMails() {
        return logSenderMails;
    }

    public void setLogSenderMails(String logSenderMails) {
        this.logSenderMails = logSenderMails;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public void setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
    }

    public String getSupportMails() {
        return supportMails;
    }

    public void setSupportMails(String supportMails) {
        this.supportMails = supportMails;
    }
}
