// Stand-in for the AppsFlyer SDK (served only as an Android AAR; fronts an attribution service), for running the app here.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
