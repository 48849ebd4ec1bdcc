/*
 * Selects one shared cutoff or one per axis. byId ignores case and falls back to COUPLED for
 * unknown or null ids.
 */
package de.ixvenia.glidemouse.mouse;

public enum MouseSmoothingAxes {
	COUPLED("coupled"),
	SEPARATE("separate");

	private final String id;

	MouseSmoothingAxes(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public static MouseSmoothingAxes byId(String id) {
		for (MouseSmoothingAxes value : values()) {
			if (value.id.equalsIgnoreCase(id)) return value;
		}
		return COUPLED;
	}
}
