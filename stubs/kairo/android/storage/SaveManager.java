package kairo.android.storage;

import kairo.android.data.DataManager;

/** Stand-in for the engine: saving is the data manager's save. */
public final class SaveManager {
	private static final SaveManager instance = new SaveManager();

	public static SaveManager getInstance() {
		return instance;
	}

	public void save() {
		DataManager.instance.save();
	}
}
