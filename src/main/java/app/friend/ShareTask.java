/*
 * Opens the share link with the player's ID put into the share message. It makes no friend-server
 * call, so only a RuntimeException can fail it.
 */
package app.friend;

import app.data.friend.FriendData;

import kairo.android.util.TextUtil;

/** State 16: shares the player's ID; the form closes when it is done. */
final class ShareTask extends FriendTask {
	ShareTask(FriendForm form) {
		super(form);
	}

	@Override
	void work() {
		FriendData.share(form.friendData.shareUrl, TextUtil.format(form.friendData.shareMessage, FriendData.getPlayerId()));
	}
}
