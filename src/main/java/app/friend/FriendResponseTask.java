/*
 * Approves the form's request on the server, then opens a state-7 form for it on top; this form
 * stays open underneath.
 */
package app.friend;

import java.io.IOException;

/** State 6: approves the request and shows the accepted animation (7) over the form. */
final class FriendResponseTask extends FriendTask {
	FriendResponseTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() throws IOException {
		form.friendData.answer(form.record, true);
		FriendForm next = new FriendForm(7);
		next.record = form.record;
		// The new form is stored in nextForm as well as opened, and this form is not closed here.
		form.nextForm = next;
		form.switchTo(next);
	}
}
