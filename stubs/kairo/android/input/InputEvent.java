package kairo.android.input;

/** Stand-in for the engine: a tap, aimed at its source. */
public final class InputEvent {
	public final InputTarget source;

	public InputEvent(InputTarget source) {
		this.source = source;
	}
}
