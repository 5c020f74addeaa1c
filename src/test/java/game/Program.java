/*
 * Builds the game on a test's own folders and then drives it one frame at a time. The 320x480
 * IApplication and the Scene are created by the field initialisers before the constructor body
 * runs, so IApplication.getInstance() already returns this app when the save is loaded and the
 * scene is shown. The helpers then run frames, press keys, wait for a condition or capture what
 * was printed.
 */
package game;

import static org.junit.Assert.assertTrue;

import app.data.PlayerData;
import app.data.friend.FriendData;
import app.shop.core.ProfileManager;
import core.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import kairo.android.data.DataManager;
import kairo.android.form.Form;
import kairo.android.scene.Scene;
import kairo.android.ui.IApplication;

/** The program as GameApplication joins it, on a test's own folders, run frame by frame. */
public final class Program {
	public final IApplication app = new IApplication(320, 480);
	public final Scene scene = new Scene();
	public final GameController controller;

	public Program(File dir) throws ReflectiveOperationException {
		// The default locale is a JVM-wide setting, so fixing it keeps locale-dependent text the
		// same on every machine.
		Locale.setDefault(Locale.ENGLISH);
		System.setProperty("save.dir", new File(dir, "save").getPath());
		System.setProperty("server.dir", new File(dir, "server").getPath());
		// Each listed class must declare a static field named instance, or getDeclaredField
		// throws. Each one is set to null before the controller is fetched, so nothing an earlier
		// Program stored there carries over.
		for (Class<?> c : new Class<?>[] { DataManager.class, ProfileManager.class, GameData.class, FriendData.class, PlayerData.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		GameData.friendDialogPending = false;
		controller = GameController.getInstance();
		controller.load(new File(dir, "save"));
		ServiceManager.getInstance().show(scene);
	}

	public Form top() {
		return app.getDialogManager().getActiveWindow();
	}

	public String shown() {
		// String.valueOf gives "null" when the window stack is empty, where calling toString on
		// top() would throw.
		return String.valueOf(top());
	}

	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; ++i)
			app.frame();
	}

	public void press(int key) throws InterruptedException {
		// The frame resets the key state at its end, so the key is seen by exactly this one frame.
		app.key(key);
		app.frame();
	}

	/** Runs frames until done holds; fails after three seconds. */
	public void until(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each frame, so a condition that already holds runs no
		// frame at all. Otherwise frames run about 5 ms apart until 3000 ms of wall time have
		// passed.
		for (long end = System.currentTimeMillis() + 3000; !done.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out on " + shown(), System.currentTimeMillis() < end);
			app.frame();
		}
	}

	public interface Steps {
		/**
		 * Unlike Runnable, this lets the steps throw checked exceptions.
		 */
		void run() throws Exception;
	}

	/** What the steps print. */
	public static String printed(Steps steps) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		try {
			steps.run();
		} finally {
			// The original stream is restored even when the steps throw. In that case the
			// exception propagates and the captured text is discarded.
			System.setOut(out);
		}
		return b.toString();
	}
}
