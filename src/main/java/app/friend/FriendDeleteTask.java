/*
 * Removes the form's friend on the server and from the local friend list, then closes the form.
 */
package app.friend;

import java.io.IOException;

/** State 9: ends the friendship and closes. */
final class FriendDeleteTask extends FriendTask {
	FriendDeleteTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() throws IOException {
		form.friendData.delete(form.record);
		form.goBack();
	}
}
