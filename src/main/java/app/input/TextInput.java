/*
 * Asks the host for a line of text in one blocking call. It passes the title, prompt, keyboard
 * mode and starting text as one request string, then resets the keys.
 */
package app.input;

import kairo.android.input.KeyInput;
import kairo.android.ui.IApplication;

/** A text field: the host answers it (its text command); an empty answer cancels it. */
public final class TextInput {
	private final String title, text;
	private final int mode;
	private String prompt;

	public TextInput(String title, String text) {
		// Uses keyboard 0, with the title also serving as the prompt.
		this(title, text, 0, title);
	}

	/** mode is the keyboard to offer, 9 for an ID; the host names it and takes any text. */
	public TextInput(String title, String text, int mode, String prompt) {
		this.title = title;
		this.text = text;
		this.mode = mode;
		this.prompt = prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/** Waits for the answer: null when cancelled. */
	public String show(KeyInput keys) throws InterruptedException {
		// Example: title "ID", prompt "ID", mode 9 and text null give "ID [ID, keyboard 9] ".
		String s = IApplication.getInstance().readText(title + " [" + prompt + ", keyboard " + mode + "] " + (text == null ? "" : text));
		// The keys are reset after the host answers and before the text is returned.
		keys.reset();
		return s;
	}
}
