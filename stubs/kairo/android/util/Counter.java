package kairo.android.util;

/** Stand-in for the engine's frame counter: counts up from its start value. */
public final class Counter {
	public int value;

	public Counter(int start) {
		value = start;
	}
}
