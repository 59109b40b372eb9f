// Stand-in for Google Play services GoogleApiAvailability. The status is 0 (success) unless
// -Dwelcomr.gms.status gives another code.
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class ApiAvailability {

    private static final ApiAvailability INSTANCE = new ApiAvailability();

    public static ApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isServiceAvailable(Context context) {
        return Integer.getInteger("welcomr.gms.status", 0);
    }

    /**
     * Ignores requestCode; unlike the real dialog, it offers no button that fixes Play services.
     */
    public Dialog getErrorDialog(Activity activity, int code, int requestCode, DialogInterface.OnCancelListener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + code)
                .setOnCancelListener(listener)
                .create();
    }
}
