/*
 * Reloads the friend and request lists from the server for the list form. A failure opens the
 * error form.
 */
package app.friend;

import java.io.IOException;

/** State 2: fetches the friends and the requests for the list. */
final class LoadFriendsTask extends FriendTask {
	LoadFriendsTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() throws IOException {
		form.friendData.load();
	}
}
