/*
 * Collects shop orders from two sources into one pending list: gifts fetched from the game's
 * server by request, and purchases that billing reports through onActivityResult or refresh.
 * processPending hands each order to the subclass's onRequest while the active window is ready. A
 * purchase is accepted only when its RSA signature checks against publicKey and its product
 * matches a registered session. getData and loadData carry the sessions; getExtraData and
 * loadExtraData carry the pending orders and need the sessions loaded first. onPurchase or
 * onResult removes an order once it is done.
 */
package app.shop.core;

import android.app.Activity;
import android.content.Intent;

import app.data.friend.FriendData;
import app.shop.account.AccountInfo;
import billing.BillingService;
import game.GameData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kairo.android.form.Form;
import kairo.android.ui.IApplication;
import kairo.android.util.SecureText;
import server.GameServer;
import server.OrderServer;

/**
 * The shop's base: the products with their billing sessions, the orders waiting to be carried
 * out (gifts from the game's server, purchases from billing), and the check of billing's word
 * against publicKey. The saved block holds the sessions, the extra block the waiting orders.
 */
public abstract class ProfileManager {
	/**
	 * Nothing in this class assigns it, so getInstance returns null until other code does.
	 */
	protected static ProfileManager instance;
	/**
	 * Base64 text of an X.509 RSA public key, decoded again on each verify.
	 */
	protected SecureText publicKey;
	private final Vector<UserSession> sessions = new Vector<UserSession>();
	private final Vector<ShopOrder> pending = new Vector<ShopOrder>();
	/**
	 * volatile because the background request thread sets it while other code reads it through
	 * isReady.
	 */
	private volatile boolean ready;
	/**
	 * Set by the first refresh and cleared by dispose, so billing is asked once per start unless
	 * the call is forced.
	 */
	private boolean refreshed;

	public static ProfileManager getInstance() {
		return instance;
	}

	/** One session a product row. */
	public void registerProducts(String[][] rows) {
		// Replacing the sessions drops their accounts and purchase records.
		sessions.clear();
		for (String[] row : rows)
			sessions.addElement(new UserSession(row));
	}

	public Vector<UserSession> getSessions() {
		return sessions;
	}

	private UserSession find(String productId) {
		// The first match wins. A null productId matches nothing, so the result is then null.
		for (UserSession s : sessions)
			if (s.getProductId().equals(productId))
				return s;
		return null;
	}

	public void loadData(byte[] b) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		sessions.clear();
		// Layout: a count, then each session as UserSession.write wrote it.
		for (int n = in.readInt(); n > 0; --n)
			sessions.addElement(UserSession.read(in));
	}

	public byte[] getData() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeInt(sessions.size());
		for (UserSession s : sessions)
			s.write(out);
		return b.toByteArray();
	}

	public void loadExtraData(byte[] b) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
		pending.clear();
		for (int n = in.readInt(); n > 0; --n) {
			Properties p = new Properties();
			// Each order is stored as its properties text and read back with Properties.load.
			p.load(new StringReader(in.readUTF()));
			// Needs loadData to run first. An order whose product has no session, or that has no
			// product property, comes back as a gift with a null session. handed is not saved, so
			// every reloaded order is handed to onRequest again.
			pending.addElement(new ShopOrder(p, find(p.getProperty("product"))));
		}
	}

	public byte[] getExtraData() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		// Works on a copy, so an order that the background request thread adds during the write
		// cannot disturb the loop.
		Vector<ShopOrder> orders = new Vector<ShopOrder>(pending);
		out.writeInt(orders.size());
		for (ShopOrder order : orders) {
			StringWriter w = new StringWriter();
			order.source.store(w, null);
			// writeUTF limits each order's text to 65535 encoded bytes and throws past that.
			out.writeUTF(w.toString());
		}
		return b.toByteArray();
	}

	public void reset() {
		sessions.clear();
		pending.clear();
	}

	/** Takes billing's word on the purchases the player owns, once, or again when forced. */
	public void refresh(boolean force) {
		if (refreshed && !force)
			return;
		// Each purchase is [data, signature]. verify sets the account of the matching session, and
		// a purchase that fails is only logged.
		for (String[] purchase : BillingService.getPurchases())
			verify(purchase[0], purchase[1]);
		refreshed = true;
	}

	/** Fetches this player's orders from the game's server; in the background, on a thread. */
	public void request(boolean background) {
		if (background) {
			// The background thread only logs a failure, and ready then stays unset.
			new Thread(() -> {
				try {
					request(false);
				} catch (UncheckedIOException e) {
					System.out.println("orders: " + e.getMessage());
				}
			}).start();
			return;
		}
		String id = FriendData.getPlayerId();
		try {
			// Without a player ID no orders are asked for, but the server time is still fetched.
			if (id != null)
				for (Properties p : OrderServer.take(id))
					pending.addElement(new ShopOrder(p, null));
			GameData.setServerTime(GameServer.time());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Reached only when both server calls succeed.
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	/** Hands each waiting order to onRequest once, while canProceed; a refused one is dropped. */
	public synchronized void processPending() {
		// Loops over a copy, so onRequest and the removal below may change pending.
		for (ShopOrder order : new Vector<ShopOrder>(pending)) {
			if (!canProceed())
				return;
			if (order.handed)
				continue;
			order.handed = true;
			// An accepted order stays in pending until onPurchase or onResult removes it.
			if (!onRequest(order)) {
				System.out.println("order refused: " + order.productType + " " + order.price.get());
				pending.removeElement(order);
			}
		}
	}

	/** Carries the order out: true when it is taken, false when it is refused. */
	public abstract boolean onRequest(ShopOrder order);

	/** The order is done. */
	public void onPurchase(ShopOrder order) {
		pending.removeElement(order);
	}

	/** The order is done. */
	public void onResult(ShopOrder order) {
		pending.removeElement(order);
	}

	/** Orders go on while the active window is ready for them. */
	public boolean canProceed() {
		Form top = IApplication.getInstance().getDialogManager().getActiveWindow();
		// With no window open, orders always go on.
		return top == null || top.isReady();
	}

	/** Billing's answer to a purchase: a cancel ends it; a purchase counts once its signature holds. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result, missing data or a nonzero RESPONSE_CODE counts as a cancel, which is
		// reported as handled with true.
		if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			System.out.println("purchase cancelled");
			return true;
		}
		UserSession session = verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		// false tells the caller that the purchase was not accepted.
		if (session == null)
			return false;
		Properties p = new Properties();
		// The order carries only the product, so ShopOrder fills in type, item, price and title
		// from the session's product ID and name.
		p.setProperty("product", session.getProductId());
		pending.addElement(new ShopOrder(p, session));
		// Processed at once, so the purchase is carried out if the active window allows it.
		processPending();
		return true;
	}

	/** The session of the purchase that data tells of, its account set, when signature holds. */
	private UserSession verify(String data, String signature) {
		try {
			// Checks SHA1withRSA over the UTF-8 bytes of data, with the signature Base64-decoded.
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey.toString()))));
			check.update(data.getBytes(StandardCharsets.UTF_8));
			// The session is looked up before the check, but it is returned only when the
			// signature holds and the product is registered.
			UserSession session = find(field(data, "productId"));
			if (check.verify(Base64.getDecoder().decode(signature)) && session != null) {
				session.account = new AccountInfo(field(data, "orderId"), Long.parseLong(field(data, "purchaseTime")));
				return session;
			}
		} catch (GeneralSecurityException | RuntimeException e) {
		}
		System.out.println("purchase refused: its signature does not hold");
		return null;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		// Example: in {"productId":"coin_800","purchaseTime":1234}, productId gives coin_800 and
		// purchaseTime gives 1234. A value ends at the first quote, comma or brace, and a name
		// that is not found gives "".
		return m.find() ? m.group(1) : "";
	}

	/** Billing is let go; the next start asks it and the server again. */
	public void dispose() {
		// Clears both flags, so the next refresh asks billing again and isReady stays false until
		// request succeeds again.
		refreshed = false;
		ready = false;
	}
}
