/*
 * Approves the oldest pending friend request in one server round. It reloads first, so it acts on
 * the server's current list.
 */
package app.friend;

import java.io.IOException;

/** State 17: approves the first pending request; the form closes when it is done. */
final class ApproveTask extends FriendTask {
	ApproveTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() throws IOException {
		form.friendData.load();
		// With no request left, nothing is answered and the task ends without an error.
		if (!form.friendData.requests.isEmpty())
			form.friendData.answer(form.friendData.requests.firstElement(), true);
	}
}
