package kairo.android.dialog;

import java.util.HashMap;
import java.util.Map;

import kairo.android.ui.IApplication;

/** Stand-in for the engine: a window on the DialogManager's stack, with its state and options. */
public class DialogWindow {
	private int windowState;
	private final Map<Integer, Integer> options = new HashMap<>();

	public int getState() {
		return windowState;
	}

	public void setState(int state) {
		windowState = state;
	}

	public boolean isVisible() {
		return IApplication.getInstance().getDialogManager().contains(this);
	}

	public int getOption(int id, int record) {
		Integer v = options.get(id);
		return v == null ? 0 : v;
	}

	public void setOption(int id, int value) {
		options.put(id, value);
	}
}
