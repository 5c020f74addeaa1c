package app.friend;

/** State 1: sends the changed nickname, keeps it and closes with result 1. */
final class NicknameChangeTask extends NicknameSubmitTask {
	NicknameChangeTask(FriendForm form) {
		super(form);
	}

	@Override
	void result(boolean success) {
		if (success)
			FriendForm.access$1500(form);
		else
			FriendForm.access$1600(form);
	}
}
