package kairo.android.form;

import java.io.IOException;

import kairo.android.dialog.DialogWindow;
import kairo.android.input.InputEvent;
import kairo.android.ui.Graphics;

/** Stand-in for the engine's form: a window that the host runs, paints and hands taps to. */
public abstract class Form extends DialogWindow {
	/** Where the last tap on this form landed, in screen coordinates; -1 before any and after a key. */
	public int touchX = -1, touchY = -1;

	public boolean runFrame() throws InterruptedException {
		return true;
	}

	public void paint(Graphics g) {
	}

	public boolean onEnter() throws IOException {
		return true;
	}

	/** The host passes each tap here first; a form that returns false takes no taps. */
	public boolean handleEvent(InputEvent ev) {
		return true;
	}

	public boolean isAbortable() {
		return true;
	}

	public boolean isReady() {
		return true;
	}
}
