/*
 * On its first frame it opens the reward form, the new-friends form, or both, as FriendData calls
 * for. On the next frame it goes back.
 */
package game.dialog;

import app.data.friend.FriendData;
import app.friend.FriendForm;
import core.BaseForm;

/**
 * The friend bonus at start-up: opens the friend-time reward (12) when there is one and the new
 * friends (14) when there are any, one after the other, and closes once they have closed.
 */
public final class ProgressTask extends BaseForm {
	private boolean opened;

	public ProgressTask(byte id) {
		super(id);
	}

	@Override
	public boolean runFrame() {
		if (opened)
			return goBack();
		// Set before the checks so the forms open only once, even when neither is needed.
		opened = true;
		FriendData friendData = FriendData.getInstance();
		if (friendData.pendingReward() > 0)
			switchTo(new FriendForm(12));
		if (!friendData.newFriends.isEmpty())
			switchTo(new FriendForm(14));
		return true;
	}
}
