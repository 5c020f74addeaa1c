/*
 * Exercises GameController, ShopManager and GameData the way the running program does. One 320 by
 * 480 application and scene serve the whole class, and the save and server folders are set through
 * system properties. Standard output is captured so that printed logs can be checked, and frames
 * are stepped by hand. Before each test, every window except the scene is closed, the scene state
 * and both folders are reset, and the log is emptied, so that changed properties or open windows
 * do not leak into later tests. Gift orders are plain files in the server folder.
 */
package game;

import static org.junit.Assert.*;

import app.data.friend.FriendData;
import app.shop.ShopManager;
import app.shop.core.PurchaseRecord;
import app.shop.core.ShopOrder;
import app.shop.core.UserSession;
import core.MessageDialog;
import game.archive.ArchiveStore;
import game.store.ShopStore;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.stream.Collectors;

import kairo.android.form.Form;
import kairo.android.scene.Scene;
import kairo.android.ui.IApplication;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import server.FriendServer;

/** The lifecycle and the shop, driven as the program drives them: frames, keys and the server folder. */
public class GameControllerTest {
	@ClassRule
	public static final TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * System.out is redirected here, so coin, event and open lines can be asserted on.
	 */
	static final ByteArrayOutputStream log = new ByteArrayOutputStream();
	static IApplication app;
	static GameController controller;
	static ShopManager shop;
	static GameData game;
	static Scene scene;
	static File save, server;

	@BeforeClass
	public static void start() throws Exception {
		System.setOut(new PrintStream(log, true, "UTF-8"));
		Locale.setDefault(Locale.ENGLISH);
		save = tmp.newFolder("save");
		server = tmp.newFolder("server");
		System.setProperty("save.dir", save.getPath());
		System.setProperty("server.dir", server.getPath());
		app = new IApplication(320, 480);
		controller = GameController.getInstance();
		controller.load(save);
		shop = ShopManager.getInstance();
		game = GameData.getInstance();
		scene = new Scene();
		app.getDialogManager().show(scene);
		FriendData.getInstance().setNickname("me");
	}

	@Before
	public void clear() {
		// Closing everything except the scene leaves only window 0 for the next test.
		for (Form f : app.getDialogManager().list())
			if (f != scene)
				app.getDialogManager().close(f);
		scene.setState(0);
		// Restored because several tests point these properties at a plain file to make saves or
		// sends fail.
		System.setProperty("save.dir", save.getPath());
		System.setProperty("server.dir", server.getPath());
		log.reset();
	}

	static String printed() {
		return log.toString(StandardCharsets.UTF_8);
	}

	static String windows() {
		return app.getDialogManager().list().stream().map(Object::toString).collect(Collectors.joining("|"));
	}

	/** Places a gift order for the player in the server folder. */
	static void gift(String name, String order) throws Exception {
		// Each gift is one file of key=value lines, under a folder named after the player's ID.
		File dir = new File(server, "orders/" + FriendData.getPlayerId());
		dir.mkdirs();
		Files.writeString(new File(dir, name).toPath(), order);
	}

	/** Frames with OK pressed on each window seen until the thread ends; the windows seen. */
	static String pressUntilDone(Thread t) throws Exception {
		StringBuilder seen = new StringBuilder();
		// Runs at most 400 rounds with a 10 ms sleep each, about 4 seconds, after which the thread
		// must have ended.
		for (int i = 0; i < 400 && t.isAlive(); ++i) {
			Thread.sleep(10);
			Form top = app.getDialogManager().getActiveWindow();
			seen.append(windows()).append('|');
			// OK is pressed only on windows above the scene, so the scene itself never receives
			// it.
			if (top != scene)
				app.key(IApplication.OK);
			app.frame();
		}
		assertFalse(t.isAlive());
		return seen.toString();
	}

	static Thread startup() {
		Thread t = new Thread(() -> {
			try {
				// An interrupt simply ends the thread.
				controller.startup();
			} catch (InterruptedException e) {
			}
		});
		t.start();
		return t;
	}

	@Test
	public void savesRestoresAndResets() throws Exception {
		File dir = tmp.newFolder();
		// A fresh folder loads as new-player defaults: 9 sessions and an empty shop block.
		controller.load(dir);
		assertEquals(9, shop.getSessions().size());
		assertEquals(0, ShopStore.getInstance().getData().length);
		UserSession s800 = shop.getSessions().get(2);
		// Sets up the state to save: a purchase at time 5, two store blocks, and one pending gift
		// of 1 coin.
		s800.purchases.add(new PurchaseRecord(s800, 5));
		ShopStore.getInstance().loadData(new byte[] { 1, 2 });
		ArchiveStore.getInstance().loadData(new byte[] { 3 });
		gift("a", "type=coin\namount=1");
		shop.request(false);
		// After saving, every part is cleared and then reloaded from the same folder, showing that
		// each part was written.
		controller.save();
		ArchiveStore.reset();
		ShopStore.getInstance().reset();
		shop.reset();
		controller.load(dir);
		assertArrayEquals(new byte[] { 1, 2 }, ShopStore.getInstance().getData());
		assertArrayEquals(new byte[] { 3 }, ArchiveStore.getInstance().getData());
		assertEquals(5, shop.records.get(0).getPurchaseTime());
		assertNotNull(FriendData.getPlayerId());
		// The pending gift survived the save and now adds its 1 coin.
		int before = game.getCoins();
		shop.processPending();
		assertEquals(before + 1, game.getCoins());

		// A data.bin of only the four bytes 0, 0, 0, 1 loads as defaults: an empty shop block and
		// no purchases.
		Files.write(new File(dir, "data.bin").toPath(), new byte[] { 0, 0, 0, 1 });
		controller.load(dir);
		assertEquals(0, ShopStore.getInstance().getData().length);
		assertTrue(shop.getSessions().get(2).purchases.isEmpty());
		// Switches back to the class's folder for later tests.
		controller.load(save);
	}

	@Test
	public void startupRetriesThenShowsFriendNews() throws Exception {
		// With the shop disposed and server.dir set to a plain file, start-up cannot reach the
		// server and ends after at least 3 seconds of retries, with the shop not ready.
		shop.dispose();
		System.setProperty("server.dir", tmp.newFile().getPath());
		long begun = System.nanoTime();
		startup().join();
		assertTrue(System.nanoTime() - begun >= 3_000_000_000L);
		assertFalse(shop.isReady());

		System.setProperty("server.dir", server.getPath());
		// Bob becomes a friend and updates with 30, so that the next start-up has friend news to
		// show.
		String bob = FriendServer.register("bob", 0);
		FriendServer.request(FriendData.getPlayerId(), bob);
		FriendServer.answer(bob, FriendData.getPlayerId(), true);
		FriendServer.update(bob, null, 30);
		// Saves and reloads from the same folder before start-up runs.
		controller.save();
		controller.load(save);
		int coins = game.getCoins();
		String seen = pressUntilDone(startup());
		// Each of these windows must have been open on at least one frame.
		for (String window : new String[] { "ProgressTask", "FriendForm:12", "FriendForm:13", "FriendForm:14", "FriendForm:15" })
			assertTrue(window, seen.contains(window));
		// The coin gain is 3 plus rewardPerFriend.
		assertEquals(coins + 3 + FriendData.getInstance().rewardPerFriend, game.getCoins());
		// Coins are the first int in game.dat, so the gain was saved.
		try (DataInputStream dat = new DataInputStream(new FileInputStream(new File(save, "game.dat")))) {
			assertEquals(game.getCoins(), dat.readInt());
		}
		assertTrue(shop.isReady());
	}

	@Test
	public void outdatedVersionOpensTheStoreAndEnds() throws Exception {
		// A required-version file containing "2" is deleted in finally, even if the assertion
		// fails.
		File required = new File(server, "required-version");
		Files.writeString(required.toPath(), "2");
		try {
			assertTrue(pressUntilDone(startup()).contains("MessageDialog: " + Translations.text("进行程序升级")));
		} finally {
			required.delete();
		}
		// The store link is printed and the application is finished.
		assertTrue(printed().contains("open market://details?id=game&"));
		assertTrue(app.isFinished());
	}

	@Test
	public void loaderHandsEachOrderOn() throws Exception {
		// The first gift shows a message, and the second has show=true and its own title.
		gift("1", "type=coin\namount=300\ntitle=Gift\nmessage=Hello");
		gift("2", "type=coin\namount=200\nshow=true\ntitle=Two hundred");
		shop.request(false);
		int before = game.getCoins();
		// A directory sitting at the data file's path makes the send fail, so no order is handed
		// on.
		File blocked = new File(server, "data-" + FriendData.getPlayerId() + ".bin");
		blocked.mkdir();
		// In scene state 1 the frame starts the loader. After it ends, the coins are unchanged and
		// only the scene is open.
		scene.setState(1);
		app.frame();
		while (LoaderRunnable.isRunning())
			Thread.sleep(5);
		app.frame();
		assertEquals(before, game.getCoins());
		assertEquals("Scene:1", windows());
		blocked.delete();
		// The frame that starts the loader runs while this thread holds the shop's monitor, and
		// the popup is checked before the monitor is released.
		synchronized (shop) {
			scene.setState(2);
			app.frame();
			assertTrue(windows().contains("FriendPopup"));
		}
		while (LoaderRunnable.isRunning())
			Thread.sleep(5);
		// When the loader ends, the first gift's 300 has been added, while the second gift's 200
		// waits behind its OrderMessage.
		assertTrue(windows().endsWith("MessageDialog: Hello|OrderMessage: Two hundred"));
		assertEquals(before + 300, game.getCoins());
		// Three OK frames confirm both windows, which brings the total to 500 and leaves only the
		// scene.
		for (int i = 0; i < 3; ++i) {
			app.key(IApplication.OK);
			app.frame();
		}
		assertEquals(before + 500, game.getCoins());
		assertEquals("Scene:2", windows());

		// At exactly 29000 coins, the order for session 3 is refused and the coins stay at 29000.
		game.addCoins(29000 - game.getCoins(), GameData.ExpenseReason.TICKET_SHOP);
		assertFalse(shop.onRequest(new ShopOrder(new Properties(), shop.getSessions().get(3))));
		assertEquals(29000, game.getCoins());
	}

	@Test
	public void giftsGrantAdRemovalAndItems() throws Exception {
		// One ad-removal gift and two item gifts.
		gift("1", "type=ad\nshow=true\ntitle=No ads");
		gift("2", "item=item_0_case0");
		gift("3", "item=item_1_case0");
		shop.request(false);
		shop.processPending();
		// purchaseFlags slot 15 and unlockFlags slot 43 become 1, and the event and the item flag
		// are printed.
		assertEquals(1, game.purchaseFlags.values[15]);
		assertEquals(1, game.unlockFlags.values[43]);
		assertTrue(printed().contains("event 101") && printed().contains("flag zidou_hojuu = true"));
		assertTrue(new File(save, "game.dat").exists());
		// The ad gift's message shows, followed by MessageDialog 84.
		assertTrue(windows().endsWith("OrderMessage: No ads|" + new MessageDialog(84)));
		app.key(IApplication.OK);
		app.frame();
		app.key(IApplication.OK);
		app.frame();
		// After both are confirmed, the scene's option 720896 is -1.
		assertEquals(-1, scene.getOption(720896, 0));
		assertEquals(5, windows().split("\\|").length);
		// In the English locale, no window text may contain a Han character.
		assertFalse(windows(), windows().matches("(?s).*\\p{IsHan}.*"));

		// A save.dir that points at a file makes the save fail, and the failure dialog shows
		// saveError.
		System.setProperty("save.dir", tmp.newFile().getPath());
		gift("4", "item=item_0_case0");
		shop.request(false);
		shop.processPending();
		assertTrue(windows().endsWith("MessageDialog: 存档失败了【" + game.saveError + "】"));
	}

	@Test
	public void ordersWaitWhileTheActiveWindowIsNotReady() throws Exception {
		// While a form that reports not ready is active, orders cannot proceed. Setting the scene
		// to state 2 makes canProceed true, even though that form is still open.
		app.getDialogManager().show(new Form() {
			@Override
			public boolean isReady() {
				return false;
			}
		});
		assertFalse(shop.canProceed());
		scene.setState(2);
		assertTrue(shop.canProceed());
	}

	@Test
	public void purchaseRecordsSortCountAndExpire() throws Exception {
		UserSession s800 = shop.getSessions().get(2), s1500 = shop.getSessions().get(3);
		// Three records at 2000 ms, 1000 days and 3000 ms, added out of order.
		s1500.purchases.add(new PurchaseRecord(s1500, 2000));
		s800.purchases.add(new PurchaseRecord(s800, 1000L * 24 * 60 * 60 * 1000));
		s800.purchases.add(new PurchaseRecord(s800, 3000));
		// Reloading the shop's own data sorts the records by purchase time.
		shop.loadData(shop.getData());
		assertEquals(2000, shop.records.get(0).getPurchaseTime());
		assertEquals(3000, shop.records.get(1).getPurchaseTime());
		// The bonuses total 3100, and applyBonus(10) gives 3110.
		assertEquals(3100, shop.totalBonus());
		assertEquals(3110, shop.applyBonus(10));

		// With a server time of 0, nothing expires.
		GameData.setServerTime(0);
		shop.expireOutdated();
		assertEquals(3100, shop.totalBonus());
		// At 200 days the records at 2000 and 3000 ms expire, leaving 800 from the record at 1000
		// days. The coin log line carries time 2000.
		GameData.setServerTime(200L * 24 * 60 * 60 * 1000);
		try {
			shop.expireOutdated();
		} finally {
			// Reset in finally so that later tests see a server time of 0.
			GameData.setServerTime(0);
		}
		assertEquals(800, shop.totalBonus());
		assertTrue(printed().contains(" -> " + game.getCoins() + " (VALIDITY_PERIOD_OUT, 2000)"));
		// Cleared and reloaded so that later tests start with no purchases.
		s800.purchases.clear();
		s1500.purchases.clear();
		shop.loadData(shop.getData());
	}

	@Test
	public void sendDataSuspendAndFinish() throws Exception {
		gift("1", "type=coin\namount=7");
		shop.request(false);
		int before = game.getCoins();
		// With server.dir set to a plain file, the send fails and the gift of 7 coins is not
		// handed on.
		System.setProperty("server.dir", tmp.newFile().getPath());
		controller.sendData("me", new byte[1], true);
		assertEquals(before, game.getCoins());
		System.setProperty("server.dir", server.getPath());
		// Once the send succeeds, the 7 coins are granted.
		controller.sendData("me", new byte[1], true);
		assertEquals(before + 7, game.getCoins());

		File dat = new File(save, "game.dat");
		// onSuspend writes game.dat again after it was deleted.
		dat.delete();
		controller.onSuspend();
		assertTrue(dat.delete());
		int[] runs = { 0 };
		// onFinish runs the pending action exactly once, clears it, and writes game.dat.
		game.pendingAction = () -> ++runs[0];
		controller.onFinish();
		assertEquals(1, runs[0]);
		assertNull(game.pendingAction);
		assertTrue(dat.exists());
	}
}
