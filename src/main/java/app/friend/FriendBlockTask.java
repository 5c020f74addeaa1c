/*
 * Refuses the form's request on the server, which also drops it from the local list, then closes
 * the form.
 */
package app.friend;

import java.io.IOException;

/** State 8 for a request: refuses it and closes. */
final class FriendBlockTask extends FriendTask {
	FriendBlockTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() throws IOException {
		form.friendData.answer(form.record, false);
		form.goBack();
	}
}
