package unnamed;

import android.os.Bundle;

/**
 * Runs after each readiness listener fires. Once the auth, resource and storage flags are all set,
 * it marks the session running (state 2) and reports result code 0 with an empty bundle.
 */
final class ReadyChecker implements Callback {
	private final ServiceSession session;
	private final boolean[] authReady, resourceReady, storageReady;
	
	ReadyChecker(ServiceSession session, boolean[] authReady, boolean[] resourceReady, boolean[] storageReady) {
		this.session = session;
		this.authReady = authReady;
		this.resourceReady = resourceReady;
		this.storageReady = storageReady;
	}
	
	@Override
	public void onComplete() {
		boolean[] authReady = this.authReady, 
			resourceReady = this.resourceReady,
			storageReady = this.storageReady;
		new StringBuilder("authReady ").append(authReady[0]).append(", resourceReady ").append(resourceReady[0]).append(", storageReady ").append(storageReady[0]);
		// With only two of three flags set it does nothing; the third listener's call completes
		// it.
		if (authReady[0] && resourceReady[0] && storageReady[0]) {
			session.state = 2;
			session.callback.onResult(0, new Bundle());
		}
	}
}
