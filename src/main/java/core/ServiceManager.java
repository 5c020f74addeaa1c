/*
 * Gives the game one shared way to reach the application's dialog manager. show pushes a form onto
 * the window stack, and current returns the active window. getScene returns the window at an index
 * only when that window is a Scene. The static update advances window 0, so the game keeps running
 * beneath any open dialog.
 */
package core;

import kairo.android.dialog.DialogManager;
import kairo.android.form.Form;
import kairo.android.scene.Scene;
import kairo.android.ui.IApplication;

/** The game's face on the engine's window stack (DialogManager); window 0 is the game scene. */
public final class ServiceManager {
	private static final ServiceManager instance = new ServiceManager();

	public static ServiceManager getInstance() {
		return instance;
	}

	private static DialogManager dialogs() {
		return IApplication.getInstance().getDialogManager();
	}

	public void show(Form form) {
		dialogs().show(form);
	}

	/** Ends the program. */
	public void finish() {
		IApplication.getInstance().finish();
	}

	public Scene getScene(int i) {
		Form f = dialogs().getWindow(i);
		// A window at that index that is not a Scene gives null, so callers must check the result.
		return f instanceof Scene ? (Scene) f : null;
	}

	public Form current() {
		return dialogs().getActiveWindow();
	}

	/** Moves the game scene on by a frame while windows lie over it. */
	public static void update() {
		Scene s = instance.getScene(0);
		if (s != null)
			s.update();
	}
}
