/*
 * Sends a friend request for the form's record, then puts a state-5 form that shows the same
 * record in this form's place.
 */
package app.friend;

import java.io.IOException;

/** State 4: sends the request and replaces the form with the report (5). */
final class FriendRequestTask extends FriendTask {
	FriendRequestTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() throws IOException {
		form.friendData.request(form.record);
		FriendForm next = new FriendForm(5);
		next.record = form.record;
		form.switchTo(next);
		// The report form is opened before this one closes, so it takes this form's place.
		form.goBack();
	}
}
