/*
 * Drives FriendForm through a Program harness by pressing keys, tapping, typing and running
 * frames, and checks the result against FriendServer. Windows are identified by their shown names,
 * such as "FriendForm:11". Every test gets a fresh Program over its own temporary folder, and the
 * locale is set back to English afterwards. The tests cover nickname entry, the list and its daily
 * intro, search, request answers, deletion, ID sharing, the approve task, the capped reward, and
 * the failed-load form.
 */
package app.friend;

import static kairo.android.ui.IApplication.DOWN;
import static kairo.android.ui.IApplication.OK;
import static kairo.android.ui.IApplication.RIGHT;
import static kairo.android.ui.IApplication.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.data.friend.FriendData;
import core.ServiceManager;
import game.GameData;
import game.Program;

import java.util.Locale;

import kairo.android.util.DateUtil;
import kairo.android.util.SecureInt;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import server.FriendServer;

public class FriendFormTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private Program p;
	private FriendData friendData;
	/**
	 * The player's own ID, set by requestsFrom.
	 */
	private String me;

	@Before
	public void start() throws Exception {
		// A new Program over the temporary folder is built for every test, before FriendData's
		// instance is fetched.
		p = new Program(dir.getRoot());
		friendData = FriendData.getInstance();
	}

	@After
	public void english() {
		// Needed because one test switches to Chinese, while the other tests compare English
		// messages.
		Locale.setDefault(Locale.ENGLISH);
	}

	private FriendForm open(int state) {
		FriendForm form = new FriendForm(state);
		ServiceManager.getInstance().show(form);
		return form;
	}

	private void ok() throws InterruptedException {
		p.press(OK);
	}

	/** Answers the text input that OK opens on the first row. */
	private void enter(String text) throws InterruptedException {
		p.app.text(text);
		ok();
	}

	/** Registers the player as Alice and others with a request to her; returns their IDs. */
	private String[] requestsFrom(String... names) throws Exception {
		friendData.setNickname("Alice");
		me = FriendData.getPlayerId();
		String[] ids = new String[names.length];
		for (int i = 0; i < names.length; ++i)
			FriendServer.request(ids[i] = FriendServer.register(names[i], 30), me);
		return ids;
	}

	/** Enters the nickname in state 0 or 1 and sends it: the form closes with 1 and the server holds it. */
	private void sendNickname(int state, String name) throws InterruptedException {
		FriendForm form = open(state);
		enter(name);
		// DOWN moves from the text row to the send button. The form closes on a later frame, so
		// the test waits for that.
		p.press(DOWN);
		ok();
		p.until(() -> !form.isVisible());
		assertEquals(1, form.dialogResult);
		assertEquals(name, FriendServer.find(FriendData.getPlayerId())[1]);
	}

	@Test
	public void firstStartRegistersTheNickname() throws Exception {
		sendNickname(0, "Alice");
	}

	@Test
	public void nicknameEntryRefusesEmptyBlankAndUnusableNames() throws Exception {
		open(0);
		// DOWN comes first, so the empty case presses OK on the send button without typing
		// anything.
		p.press(DOWN);
		for (String[] c : new String[][] { { "", "Enter a nickname." }, { "  ", "Nickname cannot include spaces." },
				{ "a<b", "Contains one or more unusable characters." } }) {
			// The non-empty cases go back up to the text row, type the name, and return to the
			// send button.
			if (!c[0].isEmpty()) {
				p.press(UP);
				enter(c[0]);
				p.press(DOWN);
			}
			ok();
			// Each refusal opens a message dialog, which the next OK closes.
			assertEquals("MessageDialog: " + c[1], p.shown());
			ok();
		}
		// Nothing was registered, so the player still has no ID.
		assertNull(FriendData.getPlayerId());
	}

	@Test
	public void changedNicknameIsSentAndKeptUnchangedClosesAtOnce() throws Exception {
		friendData.setNickname("Alice");
		// An unchanged name closes the form on the same OK with result 0, without waiting for the
		// server.
		FriendForm same = open(1);
		p.press(DOWN);
		ok();
		assertFalse(same.isVisible());
		assertEquals(0, same.dialogResult);
		// A changed name goes through the full send path and replaces the stored first name.
		sendNickname(1, "Alicia");
		assertEquals("Alicia", friendData.profile.names[0]);
	}

	@Test
	public void listShowsTheIntroOnceADayThenFriendsAndTheFirstRequest() throws Exception {
		// Three players send requests, then Alice accepts Bob, which leaves Carol and Dave as
		// requests.
		String[] ids = requestsFrom("Bob", "Carol", "Dave");
		FriendServer.answer(me, ids[0], true);
		FriendForm list = open(2);
		// The first list opening of the day shows intro state 11 before the list.
		assertEquals("FriendForm:11", p.shown());
		ok();
		// Waits until the list's worker has finished loading.
		p.until(() -> list.worker == null);
		assertEquals(ids[0], friendData.friends.get(0).id);
		// Two UPs select Carol's request, as the assertions on the answer form confirm.
		p.press(UP);
		p.press(UP);
		ok();
		FriendForm answer = (FriendForm) p.top();
		assertEquals(6, answer.state);
		assertEquals(ids[1], answer.record.id);
		answer.goBack();
		list.goBack();
		// A second opening on the same day skips the intro and shows state 2 at once.
		FriendForm again = open(2);
		assertEquals("FriendForm:2", p.shown());
		p.until(() -> again.worker == null);
	}

	@Test
	public void searchFindsAPlayerByIdWithCommasAndSendsARequest() throws Exception {
		friendData.setNickname("Alice");
		String bob = FriendServer.register("Bob", 0);
		open(3);
		// The ID is typed with a comma after the third and sixth characters, and the search still
		// finds Bob.
		enter(bob.substring(0, 3) + "," + bob.substring(3, 6) + "," + bob.substring(6));
		p.press(DOWN);
		ok();
		// State 4 appears after the search, then OK leads to state 5, after which Bob's list holds
		// Alice's ID first.
		p.until(() -> p.shown().equals("FriendForm:4"));
		ok();
		p.until(() -> p.shown().equals("FriendForm:5"));
		assertEquals(FriendData.getPlayerId(), FriendServer.list(bob, 0).get(0)[0]);
	}

	@Test
	public void searchRefusesAnEmptyAnUnknownAndTheOwnId() throws Exception {
		friendData.setNickname("Alice");
		open(3);
		// Pressing OK on the send button with nothing typed gives the empty-ID message.
		p.press(DOWN);
		ok();
		assertEquals("MessageDialog: Enter your friend's ID.", p.shown());
		ok();
		// An unknown ID and the player's own ID get the same refusal, with the ID in the text.
		for (String id : new String[] { "999", FriendData.getPlayerId() }) {
			p.press(UP);
			enter(id);
			p.press(DOWN);
			ok();
			p.until(() -> p.shown().startsWith("MessageDialog"));
			assertEquals("MessageDialog: You can't register " + id + ".", p.shown());
			ok();
		}
	}

	@Test
	public void approvingShowsTheAcceptedFormThenTheNextRequestAndRefusingRemovesIt() throws Exception {
		String[] ids = requestsFrom("Bob", "Carol");
		// Reloading fills FriendData's request list from the server before the answer form opens.
		friendData.load();
		FriendForm form = open(6);
		// The record is set before any frame runs, so the form answers Bob's request.
		form.record = friendData.requests.firstElement();
		ok();
		p.until(() -> p.shown().equals("FriendForm:7"));
		// The form gets 24 frames before the next OK.
		p.frames(24);
		ok();
		// Once the worker ends, the form has moved on to the next request, which is Carol's.
		p.until(() -> form.worker == null && form.record.id.equals(ids[1]));
		// RIGHT then OK takes the second choice and shows state 8. The final OK closes the form,
		// leaving Alice with only Bob as a friend.
		p.press(RIGHT);
		ok();
		assertEquals("FriendForm:8", p.shown());
		ok();
		p.until(() -> !form.isVisible());
		assertEquals(1, FriendServer.list(me, 0).size());
		assertEquals("3", FriendServer.list(ids[0], 0).get(0)[3]);
	}

	@Test
	public void deletingAFriendAsksFirstThenEndsTheFriendship() throws Exception {
		String bob = requestsFrom("Bob")[0];
		FriendServer.answer(me, bob, true);
		friendData.load();
		FriendForm form = open(8);
		form.record = friendData.friends.firstElement();
		// OK in state 8 first shows state 9. The second OK ends the friendship and closes every
		// form down to the scene.
		ok();
		assertEquals("FriendForm:9", p.shown());
		ok();
		p.until(() -> p.shown().equals("Scene:0"));
		assertTrue(FriendServer.list(me, 0).isEmpty());
		// Bob has no new friends waiting after the friendship ends.
		assertTrue(FriendServer.takeNewFriends(bob).isEmpty());
	}

	@Test
	public void sharingTheIdOpensItsUrlAndWithoutAnIdShowsTheError() throws Exception {
		// With no nickname set, sharing shows the transmission-failed message and the form closes
		// after OK.
		FriendForm failed = open(16);
		p.until(() -> p.shown().startsWith("MessageDialog: Transmission failed."));
		ok();
		p.until(() -> !failed.isVisible());
		friendData.setNickname("Alice");
		friendData.profile.times[0] = new SecureInt(DateUtil.refresh(0, 1));
		String printed = Program.printed(() -> {
			FriendForm list = open(2);
			p.until(() -> list.worker == null);
			p.frames(1);
			// The tap at 212, 340 on the loaded list is one of the two share actions counted
			// below; opening state 16 is the other.
			p.app.tap(212, 340);
			p.frames(1);
			FriendForm share = open(16);
			p.until(() -> !share.isVisible());
		});
		String url = "open sms:?body=%E6%88%91%E7%9A%84%E6%9C%8B%E5%8F%8BID%E6%98%AF" + FriendData.getPlayerId();
		// Splitting the output on the URL, with ? escaped for the regex, and subtracting one
		// counts the opens: exactly 2.
		assertEquals(2, printed.split(url.replace("?", "\\?"), -1).length - 1);
	}

	@Test
	public void approveTaskApprovesTheFirstRequestAndCloses() throws Exception {
		String bob = requestsFrom("Bob")[0];
		FriendServer.request(me, bob);
		FriendForm form = open(17);
		p.until(() -> !form.isVisible());
		// After the task, Alice's list holds Bob first with column 3 equal to "3". A later answer
		// from Bob does not add a second entry.
		assertEquals(bob, FriendServer.list(me, 0).get(0)[0]);
		assertEquals("3", FriendServer.list(me, 0).get(0)[3]);
		FriendServer.answer(bob, me, true);
		assertEquals(1, FriendServer.list(me, 0).size());
	}

	@Test
	public void friendTimeRewardIsCappedAndDecliningKeepsIt() throws Exception {
		// times[3] is set to 5000, which is above the reward cap.
		friendData.profile.times[3] = new SecureInt(5000);
		open(12);
		p.frames(24);
		// RIGHT then OK declines the reward, which sets rewardDeclined and keeps the 5000.
		p.press(RIGHT);
		ok();
		assertTrue(friendData.rewardDeclined);
		assertEquals(5000, friendData.profile.times[3].get());
		int coins = GameData.getInstance().getCoins();
		// Accepting leads to state 13 and zeroes times[3], but adds only rewardCap coins, not
		// 5000. After two more OKs only the scene remains.
		open(12);
		p.frames(24);
		ok();
		assertEquals("FriendForm:13", p.shown());
		assertEquals(0, friendData.profile.times[3].get());
		ok();
		ok();
		assertEquals(coins + friendData.rewardCap, GameData.getInstance().getCoins());
		assertEquals("Scene:0", p.shown());
	}

	@Test
	public void failedLoadOpensTheErrorFormWithTheFriendMax() throws Exception {
		// The Chinese locale means the error text is compared in Chinese.
		Locale.setDefault(Locale.CHINESE);
		friendData.profile.times[0] = new SecureInt(DateUtil.refresh(0, 1));
		open(2);
		// The load fails and state 10 appears, with the message held in the form's nickname field.
		p.until(() -> p.shown().equals("FriendForm:10"));
		assertEquals("朋友最多登录5人", ((FriendForm) p.top()).nickname);
	}
}
