package kairo.android.dialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kairo.android.form.Form;

/**
 * Stand-in for the engine's window stack. Window 0 is the bottom; the last window is the active
 * one, which the host runs each frame. A form is entered (onEnter) as it is put on the stack.
 */
public final class DialogManager {
	private final List<Form> windows = new ArrayList<>();

	public void show(Form form) {
		synchronized (this) {
			windows.add(form);
		}
		enter(form);
	}

	/** Puts form right above window, so forms appended one after another show in that order. */
	public void append(DialogWindow window, Form form) {
		synchronized (this) {
			int i = windows.indexOf(window);
			windows.add(i < 0 ? windows.size() : i + 1, form);
		}
		enter(form);
	}

	public synchronized void close(DialogWindow window) {
		windows.remove(window);
	}

	public synchronized boolean contains(DialogWindow window) {
		return windows.contains(window);
	}

	public synchronized Form getActiveWindow() {
		return windows.isEmpty() ? null : windows.get(windows.size() - 1);
	}

	public synchronized Form getWindow(int i) {
		return i < windows.size() ? windows.get(i) : null;
	}

	public synchronized List<Form> list() {
		return new ArrayList<>(windows);
	}

	private static void enter(Form form) {
		try {
			form.onEnter();
		} catch (IOException e) {
			System.out.println("onEnter failed: " + e);
		}
	}
}
