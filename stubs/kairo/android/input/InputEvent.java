package kairo.android.input;

/** Stand-in for the engine: a tap on the top form. */
public final class InputEvent {
}
