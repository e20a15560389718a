/* Stand-in for Google Play services' ConnectionResult (served only as an Android archive): the codes the project uses. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
