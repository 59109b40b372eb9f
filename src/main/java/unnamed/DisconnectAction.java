/*
 * Unbinds the session, then passes control to the wrapped callback, so that callback already sees
 * the unbound state.
 */
package unnamed;

final class DisconnectAction implements Callback {
	private final ServiceSession session;
	private final Callback next;
	
	DisconnectAction(ServiceSession session, Callback next) {
		this.session = session;
		this.next = next;
	}
	
	@Override
	public void onComplete() {
		session.unbind();
		next.onComplete();
	}
}
