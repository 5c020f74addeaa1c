/*
 * Boots the program on two threads. The main thread runs the engine loop, which blocks reading
 * standard input. A daemon thread runs the controller's start-up checks and then opens the first
 * friend screen. When the loop returns, the controller's finish and dispose hooks run and the
 * process exits.
 */
package game;

import app.data.friend.FriendData;
import app.friend.FriendForm;
import core.ServiceManager;

import java.io.File;

import kairo.android.scene.Scene;
import kairo.android.ui.IApplication;

/**
 * The start: a 320 x 480 screen, the game controller as its data manager with the save of
 * -Dsave.dir, the game scene at the bottom, the start-up checks, then the friend screen: the
 * nickname entry for a new player, else the list, or the state given as the first argument.
 */
public final class GameApplication {
	public static void main(String[] args) throws InterruptedException {
		IApplication app = new IApplication(320, 480);
		GameController controller = GameController.getInstance();
		controller.load(new File(System.getProperty("save.dir", "save")));
		Scene scene = new Scene();
		ServiceManager.getInstance().show(scene);
		// Start-up runs off the main thread because app.run blocks until the application ends. An
		// interrupt ends start-up before the scene state changes or any form opens.
		Thread startup = new Thread(() -> {
			try {
				controller.startup();
			} catch (InterruptedException e) {
				return;
			}
			scene.setState(1);
			// The friend form is skipped if the player closed the application during start-up.
			// With no argument, an empty first nickname picks state 0 and any other name picks
			// state 2.
			if (!app.isFinished())
				ServiceManager.getInstance().show(new FriendForm(args.length > 0 ? Integer.parseInt(args[0])
						: FriendData.getInstance().profile.names[0].isEmpty() ? 0 : 2));
		});
		// Marked as a daemon so that a start-up still waiting cannot keep the JVM alive after the
		// loop ends.
		startup.setDaemon(true);
		startup.start();
		// Returns only when the application finishes; the finish hooks depend on running after it.
		app.run(System.in);
		controller.onFinish();
		controller.dispose();
		System.exit(0);
	}
}
