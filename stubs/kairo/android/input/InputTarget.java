package kairo.android.input;

/** Stand-in for the engine: what an input event is aimed at. */
public interface InputTarget {
}
