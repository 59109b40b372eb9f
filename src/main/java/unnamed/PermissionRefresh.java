package unnamed;

import java.util.ArrayList;

/**
 * After the permission step, sends every required permission with its current status to the
 * service as a notification.
 */
final class PermissionRefresh implements Callback {
	private final PermissionManager permissions;
	
	PermissionRefresh(PermissionManager permissions) {
		this.permissions = permissions;
	}
	
	@Override
	public void onComplete() {
		permissions.session.sendNotification(new ArrayList<>(permissions.requiredPermissions.values()));
	}
}
