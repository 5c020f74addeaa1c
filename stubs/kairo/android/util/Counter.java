package kairo.android.util;

/** Stand-in for the engine's frame counter: the game only starts one. */
public final class Counter {
	public Counter(int start) {
	}
}
