// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api;

/** How the application names itself to the SDK. */
public class ApiConfiguration {

    private final String applicationId;
    private final String applicationDescription;

    private ApiConfiguration(Builder builder) {
        this.applicationId = builder.applicationId;
        this.applicationDescription = builder.applicationDescription;
    }

    @Override
    public String toString() {
        return "ApiConfiguration{" + applicationId + ", " + applicationDescription + "}";
    }

    public static class Builder {
        private String applicationId;
        private String applicationDescription;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            this.applicationDescription = applicationDescription;
            return this;
        }

        public ApiConfiguration build() {
            return new ApiConfiguration(this);
        }
    }
}
