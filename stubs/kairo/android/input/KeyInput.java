package kairo.android.input;

/**
 * Stand-in for the engine's key state: the keys and the soft key pressed for the coming frame,
 * cleared by reset at the frame's end, and the two soft key labels on show.
 */
public final class KeyInput {
	private int pressed;
	private String soft;
	private final String[] softKeys = { "", "" };

	public boolean isPressed(int key) {
		return (pressed & key) != 0;
	}

	public boolean isTapped(int key) {
		return isPressed(key);
	}

	public void reset() {
		pressed = 0;
		soft = null;
	}

	public void update() {
		reset();
	}

	public void press(int key) {
		pressed |= key;
	}

	public void pressSoft(int i) {
		soft = softKeys[i];
	}

	/** The label of the soft key pressed for this frame, or null. */
	public String softPressed() {
		return soft;
	}

	public void setSoftKeys(String left, String right) {
		softKeys[0] = left;
		softKeys[1] = right;
	}

	public String softKey(int i) {
		return softKeys[i];
	}
}
