/*
 * Sends the nickname to the server, saves the game, records success and closes. On any failure it
 * records -1 before the error form opens.
 */
package app.friend;

import java.io.IOException;

import kairo.android.storage.SaveManager;

/** State 0: registers the nickname, which gives the player an ID, and closes with result 1. */
class NicknameSubmitTask extends FriendTask {
	NicknameSubmitTask(FriendForm form) {
		super(form);
	}

	/** Sets the form's result: 1 on success, -1 on failure. */
	void result(boolean success) {
		if (success)
			FriendForm.acceptEntry(form);
		else
			FriendForm.refuseEntry(form);
	}

	@Override
	void work() throws IOException {
		form.friendData.setNickname(form.nickname);
		// The game is saved right after the server answers, so the new ID and name are kept. A
		// failure to save still goes to failed.
		SaveManager.getInstance().save();
		result(true);
		form.goBack();
	}

	@Override
	void failed() {
		// The result is set before the error form opens.
		result(false);
		super.failed();
	}
}
