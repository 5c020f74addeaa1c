/*
 * Asks the data manager to save first, then copies data.bin from the save.dir folder to the path
 * of the returned intent's URI, so the copy holds the current state.
 */
package game.archive.backup;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kairo.android.data.DataManager;

/** Answers request 11000, the choice of a backup file: with OK and a target, the save is written there. */
public final class BackupHandler {
	private static final BackupHandler instance = new BackupHandler();

	public static BackupHandler getInstance() {
		return instance;
	}

	/** True once the save is written to the target. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or a missing URI writes nothing and returns false.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return false;
		DataManager.instance.save();
		File save = new File(System.getProperty("save.dir", "save"), "data.bin");
		try {
			// The URI's path is treated as a local file path, and any file already there is
			// replaced.
			Files.copy(save.toPath(), new File(data.getData().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("backup written to " + data.getData());
			return true;
		} catch (IOException e) {
			System.out.println("backup failed: " + e);
			return false;
		}
	}
}
