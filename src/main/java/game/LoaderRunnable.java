/*
 * Runs on the thread that GameController.update starts. It writes the controller's data into
 * memory and sends it under the player's ID, and skips the send when the player has no ID. However
 * the run ends, it clears the controller's loaderThread, which is the field isRunning reads.
 */
package game;

import app.data.friend.FriendData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The order loader that GameController.update starts: the player's data goes to the game's
 * server under the player's ID (once the player has one), whose sendData hands the waiting orders
 * on when the send worked, and the controller's loaderThread is cleared.
 */
public final class LoaderRunnable implements Runnable {
	private final GameController controller;

	public LoaderRunnable(GameController controller) {
		this.controller = controller;
	}

	/** The loader that update started has not ended yet. */
	public static boolean isRunning() {
		return GameController.getInstance().loaderThread != null;
	}

	@Override
	public void run() {
		try {
			String id = FriendData.getPlayerId();
			if (id != null) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				controller.writeData(b);
				controller.sendData(id, b.toByteArray(), true);
			}
		} catch (IOException e) {
			System.out.println("data send: " + e.getMessage());
		} finally {
			// Cleared in finally so that a failed send, or any exception, still ends the running
			// state; FriendPopup then closes on its next frame.
			controller.loaderThread = null;
		}
	}
}
