/*
 * Contract for keeping a list of Requirement records and passing that list to registered
 * listeners. Permission results from an Activity come in through onRequestPermissionsResult. Each
 * Requirement is mutable: it holds a type, a status and an optional permission name, and it flags
 * whether its last status update changed anything.
 */
package unnamed;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;

public interface PermissionRequirements
{
	void addListener(RequirementsListener listener);

	ArrayList<Requirement> getRequirements();

	void onRequestPermissionsResult(Activity activity, int code, int[] grants);

	void removeListener(RequirementsListener listener);

	interface RequirementsListener extends RequestHandler
	{
		void onRequirementsChanged(ArrayList<Requirement> requirements);
	}

	final class Requirement implements Serializable
	{
		public boolean changed;

		public String permission;

		public int status;

		public int type;

		public Requirement(final int type)
		{
			this.type = type;
			// 3 = UNKNOWN
			status = 3;
			permission = null;
			changed = false;
		}

		public Requirement(final int type, final int status, final String permission)
		{
			this.type = type;
			this.status = status;
			this.permission = permission;
			changed = false;
		}

		/**
		 * changed reflects only the latest call, so setting 0 and then 0 again leaves it false;
		 * read it before the next setStatus.
		 */
		public final void setStatus(final int status)
		{
			final int old = this.status;
			this.status = status;
			this.changed = old != status;
		}

		@Override
		public final String toString()
		{
			final StringBuilder s = new StringBuilder();
			s.append((type == 0) ? "MAND_ANDROID_VERSION" :
					(type == 1) ? "MAND_BLUETOOTH_LE" :
					(type == 2) ? "PERM_BLUETOOTH" :
					(type == 3) ? "PERM_BLUETOOTH_ADMIN" :
					(type == 4) ? "PERM_ACCESS_COARSE_LOCATION" :
					(type == 5) ? "SVC_BLUETOOTH" :
					(type == 6) ? "SVC_LOCATION" :
					(type == 7) ? "SVC_INTERNET" :
							("??? " + type));
			s.append(" ");
			s.append((status == 0) ? "ON" :
					(status == 2) ? "FORCED_OFF" :
					(status == 1) ? "OFF" :
					(status == 3) ? "UNKNOWN" :
							("??? " + status));
			s.append(changed ? "!" : "");
			return s.toString();
		}

	}

}
