package dhn.test.android.tracking;

/**
 * Addresses of the app's server: the API base (Retrofit's base URL, so it ends in "/") and the
 * config endpoint that the home screen posts the device info to.
 */
public class Tracker {

    public String getBaseUrl() {
        return "https://api.example/";
    }

    public String getApiUrl() {
        return getBaseUrl() + "config";
    }
}
