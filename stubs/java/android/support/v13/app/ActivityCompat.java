// Stand-in: com.android.support:support-v13 is not served, so this is the v4 ActivityCompat
// under the v13 name that the app imports; it adds nothing of its own.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() { }
}
