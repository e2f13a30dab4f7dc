/*
 * A runtime permission helper. Subclasses start a request, requestAppPermissions asks only for
 * what is missing, and the answer comes back as exactly one call to onPermissionGranted or
 * onPermissionDenied carrying the caller's request code.
 */
package bma.apps.studio.fruit.activity;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Base of the start and the editors: asks for runtime permissions and reports the answer by
 * request code.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    /**
     * Called to begin the storage request; the start screen routes it into requestAppPermissions.
     */
    public abstract void requestStoragePermissions();

    public abstract void onPermissionGranted(int requestCode);

    public abstract void onPermissionDenied(int requestCode);

    /**
     * Asks for those of the permissions that are not granted yet; when all are, reports them
     * granted at once.
     */
    public void requestAppPermissions(String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, starts as false and so counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Every permission must be granted: one granted and one denied result give false and a
            // denied call.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }
}
