package app.input;

import kairo.android.input.KeyInput;
import kairo.android.ui.IApplication;

/** A text field: the host answers it (its text command); an empty answer cancels it. */
public final class TextInput {
	private final String title, text;
	private final int maxLength;
	private String prompt;

	public TextInput(String title, String text) {
		this(title, text, 0, title);
	}

	public TextInput(String title, String text, int maxLength, String prompt) {
		this.title = title;
		this.text = text;
		this.maxLength = maxLength;
		this.prompt = prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/** Waits for the answer: null when cancelled, else at most maxLength characters. */
	public String show(KeyInput keys) throws InterruptedException {
		String s = IApplication.getInstance().readText(title + " [" + prompt + "] " + (text == null ? "" : text));
		keys.reset();
		return s != null && maxLength > 0 && s.length() > maxLength ? s.substring(0, maxLength) : s;
	}
}
