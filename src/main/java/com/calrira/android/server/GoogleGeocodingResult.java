package com.calrira.android.server;

/**
 * Answer of the Google geocoding JSON API, reduced to the address components of each result.
 */
public class GoogleGeocodingResult {

    private Results[] results;

    public Results[] getResults() {
        return results;
    }

    public static class Results {

        private Address_components[] address_components;

        public Address_components[] getAddress_components() {
            return address_components;
        }

        public static class Address_components {

            private String short_name;
            private String[] types;

            public String getShort_name() {
                return short_name;
            }

            public String[] getTypes() {
                return types;
            }
        }
    }
}
