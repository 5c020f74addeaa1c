package kairo.android.util;

/** Stand-in for the engine's guarded integer: here it holds the value as it is. */
public final class SecureInt {
	private final int value;

	public SecureInt(int value) {
		this.value = value;
	}

	public int get() {
		return value;
	}

	public int getValue() {
		return get();
	}
}
