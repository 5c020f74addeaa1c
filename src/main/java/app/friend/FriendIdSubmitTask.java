/*
 * Looks up the typed friend ID on the server. A found player leads to the request form holding
 * that record; otherwise an error names the ID.
 */
package app.friend;

import app.data.friend.FriendRecord;
import game.Translations;

import java.io.IOException;

/** State 3: looks the ID up; a player found replaces the search with the request form (4). */
final class FriendIdSubmitTask extends FriendTask {
	FriendIdSubmitTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() throws IOException {
		FriendRecord found = form.friendData.find(form.friendId);
		if (found == null) {
			// The ID fills the <0> mark of the translated message. The search form stays open
			// under the error.
			form.switchTo(form.makeError(Translations.text("<0>无法登录。"), form.friendId));
			return;
		}
		// The new form opens while this one still exists, and then this one closes, so the new
		// form takes its place.
		FriendForm next = new FriendForm(4);
		next.record = found;
		form.switchTo(next);
		form.goBack();
	}
}
