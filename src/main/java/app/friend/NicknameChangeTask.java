/*
 * Reuses the nickname submit steps, but reports success or failure through the change versions of
 * the form's result setters.
 */
package app.friend;

/** State 1: sends the changed nickname, keeps it and closes with result 1. */
final class NicknameChangeTask extends NicknameSubmitTask {
	NicknameChangeTask(FriendForm form) {
		super(form);
	}

	@Override
	void result(boolean success) {
		if (success)
			FriendForm.acceptChange(form);
		else
			FriendForm.refuseChange(form);
	}
}
