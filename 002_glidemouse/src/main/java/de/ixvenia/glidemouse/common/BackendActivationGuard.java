/*
 * Allows one input backend id per process, held atomically: repeating the active id does nothing,
 * and a different id after the first throws IllegalStateException naming both ids.
 */
package de.ixvenia.glidemouse.common;

import java.util.concurrent.atomic.AtomicReference;

public final class BackendActivationGuard {
	private static final AtomicReference<String> ACTIVE = new AtomicReference<>();

	private BackendActivationGuard() {
	}

	public static void activate(String backendId) {
		String current = ACTIVE.get();
		if (backendId.equals(current)) {
			return;
		}
		if (!ACTIVE.compareAndSet(null, backendId)) {
			throw new IllegalStateException("GlideMouse input backend already active: "
				+ ACTIVE.get() + "; rejected: " + backendId);
		}
	}

	public static String activeBackend() {
		return ACTIVE.get();
	}
}
