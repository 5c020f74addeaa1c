/*
 * Refreshes the friend and request lists and points the form at the oldest request. The form
 * closes when no request remains.
 */
package app.friend;

import java.io.IOException;

/** State 6, back from 7: reloads the lists and takes the next request, or closes. */
final class FriendReportTask extends FriendTask {
	FriendReportTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() throws IOException {
		form.friendData.load();
		if (form.friendData.requests.isEmpty())
			form.goBack();
		else
			form.record = form.friendData.requests.firstElement();
	}
}
