package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Classifies one permission requirement for an activity by its granted state and rationale, and
 * stores the result as the requirement's status.
 */
final class PermissionCheckAction implements ValueListener {
	private final Activity activity;
	private final boolean firstRun;
	
	PermissionCheckAction(Activity activity, boolean firstRun) {
		this.activity = activity;
		this.firstRun = firstRun;
	}
	
	@Override
	public void onValue(Object object) {
		PermissionRequirements.Requirement requirement = (PermissionRequirements.Requirement) object;
		boolean permitted = ContextCompat.checkSelfPermission(activity, requirement.permission)
				== PackageManager.PERMISSION_GRANTED;
		boolean blocked = false;
		if (!permitted) {
			// On the first run the rationale check is skipped, because the platform also reports
			// no rationale before the first request, so the permission stays requestable.
			if (!firstRun && !ActivityCompat.shouldShowRequestPermissionRationale(activity, requirement.permission)) {
				blocked = true;
			}
		}
		// 0: granted, 1: to be requested, 2: denied without rationale outside the first run
		requirement.setStatus(permitted ? 0 : blocked ? 2 : 1);
	}
}
