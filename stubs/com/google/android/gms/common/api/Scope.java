// Stand-in for Google Play services' Scope (not served from Maven Central): an OAuth 2.0 scope
// that a Google sign-in asks for.
package com.google.android.gms.common.api;

public final class Scope {

    public Scope(String scopeUri) {
    }
}
