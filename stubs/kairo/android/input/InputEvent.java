package kairo.android.input;

/** Stand-in for the engine: a tap, aimed at its source. */
public final class InputEvent {
	public final InputTarget source;
	public final int x, y;

	public InputEvent(InputTarget source, int x, int y) {
		this.source = source;
		this.x = x;
		this.y = y;
	}
}
