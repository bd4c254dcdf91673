// Stand-in for Google Play services (served only as an Android AAR; needs the Play services app), for running the app here.
package com.google.android.gms.common.api;

/** An API a client can be built with; O is the type of its options. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
