/*
 * Three smoothing modes with lowercase ids for files. byId ignores case and returns OFF for
 * unknown or null ids.
 */
package de.ixvenia.glidemouse.mouse;

public enum MouseSmoothingMode {
	OFF("off"),
	ADAPTIVE("adaptive"),
	CINEMATIC("cinematic");

	private final String id;

	MouseSmoothingMode(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	public static MouseSmoothingMode byId(String id) {
		for (MouseSmoothingMode value : values()) {
			if (value.id.equalsIgnoreCase(id)) {
				return value;
			}
		}
		return OFF;
	}
}
