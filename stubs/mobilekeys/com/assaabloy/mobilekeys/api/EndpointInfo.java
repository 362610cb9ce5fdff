// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

/** What is known of this device's endpoint. */
public class EndpointInfo {

    private final String seosId;
    private final String directDownloadURL;
    private final boolean personalized;

    EndpointInfo(String seosId, String directDownloadURL, boolean personalized) {
        this.seosId = seosId;
        this.directDownloadURL = directDownloadURL;
        this.personalized = personalized;
    }

    public String getSeosId() {
        return seosId;
    }

    /** Base address of the endpoint's server; the stand-in has none, so null. */
    public String getDirectDownloadURL() {
        return directDownloadURL;
    }

    /** True once keys were issued to the endpoint. */
    public boolean isPersonalized() {
        return personalized;
    }
}
