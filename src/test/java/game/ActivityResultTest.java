/*
 * Runs under Robolectric so that real Intent and Uri objects reach
 * GameController.onActivityResult. Each test points save.dir and server.dir at fresh folders. The
 * application is created once, in landscape at 480 by 320 with a scene and a nickname, and later
 * tests reuse it.
 */
package game;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.data.friend.FriendData;
import app.shop.ShopManager;
import billing.BillingService;

import java.io.File;
import java.nio.file.Files;

import kairo.android.scene.Scene;
import kairo.android.ui.IApplication;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Billing and backup results, as the engine hands them to GameController, in a landscape window. */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {
	@Rule
	public final TemporaryFolder tmp = new TemporaryFolder();
	GameController controller;
	ShopManager shop;
	File save;

	@Before
	public void start() throws Exception {
		save = tmp.newFolder("save");
		System.setProperty("save.dir", save.getPath());
		System.setProperty("server.dir", tmp.newFolder("server").getPath());
		// Only the first test creates the application and sets the nickname; later tests only
		// switch folders.
		if (IApplication.getInstance() == null) {
			new IApplication(480, 320).getDialogManager().show(new Scene());
			FriendData.getInstance().setNickname("me");
		}
		controller = GameController.getInstance();
		controller.load(save);
		shop = ShopManager.getInstance();
	}

	@Test
	public void billingCancelsAndRefusesUnsigned() {
		// A cancelled billing result with request code 10001 is handled and returns true.
		assertTrue(controller.onActivityResult(10001, Activity.RESULT_CANCELED, new Intent()));
		// Paid purchase data and a refresh alone do not fill session 2's account info.
		String data = BillingService.setPaid("coin_800_case0");
		shop.refresh(true);
		assertNull(shop.getSessions().get(2).getAccountInfo());
		// The intent has no signature extra, so the purchase is refused: the call returns false,
		// no coins are added, no record is kept, and no account info is set.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data);
		int coins = GameData.getInstance().getCoins();
		assertFalse(controller.onActivityResult(10001, Activity.RESULT_OK, paid));
		assertEquals(coins, GameData.getInstance().getCoins());
		assertTrue(shop.records.isEmpty());
		assertNull(shop.getSessions().get(2).getAccountInfo());
	}

	@Test
	public void backupWritesTheSaveAndOtherRequestsPass() throws Exception {
		File target = new File(tmp.getRoot(), "backup.bin");
		// A cancelled backup writes nothing and returns false.
		assertFalse(controller.onActivityResult(11000, Activity.RESULT_CANCELED, new Intent().setData(Uri.fromFile(target))));
		assertFalse(target.exists());
		assertTrue(controller.onActivityResult(11000, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target))));
		// The copy matches data.bin byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(save, "data.bin").toPath()), Files.readAllBytes(target.toPath()));
		// An unknown request code returns false.
		assertFalse(controller.onActivityResult(12345, Activity.RESULT_OK, new Intent()));
	}

	@Test
	public void adResultTurnsALandscapeWindowAQuarter() throws Exception {
		// The ad order is placed as file 1 under orders/<player ID> in the server folder, as
		// key=value lines.
		File dir = new File(System.getProperty("server.dir"), "orders/" + FriendData.getPlayerId());
		dir.mkdirs();
		Files.writeString(new File(dir, "1").toPath(), "type=ad\nkind=1");
		IApplication app = IApplication.getInstance();
		// From orientation 2, handing on the ad order turns the application to 3, and window 0's
		// option 720896 also becomes 3.
		app.setOrientation(2);
		shop.request(false);
		shop.processPending();
		assertEquals(3, app.getOrientation());
		assertEquals(3, app.getDialogManager().getWindow(0).getOption(720896, 0));
	}
}
