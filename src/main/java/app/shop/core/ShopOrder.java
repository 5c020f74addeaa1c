/*
 * Turns an order's properties, or a billing session, into fixed fields that the shop and message
 * code read. Missing properties fall back to values taken from the product code.
 */
package app.shop.core;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kairo.android.util.SecureInt;
import kairo.android.util.SecureText;

/**
 * An order to carry out: a gift from the game's server, as its properties give it (see
 * server.OrderServer), or a purchase that billing confirmed, for its product's session.
 */
public final class ShopOrder {
	/** 0 grants the product; 1 tells the result of an earlier order. */
	public final int kind;
	/** coin, item, ad or subscription. */
	public final SecureText productType;
	/** The product code. */
	public final SecureText item;
	/** What the order gives: the coins, for a coin order. */
	public final SecureInt price;
	public final String title;
	public final byte[] messageBytes;
	public final boolean showMessage;
	public final UserSession session;
	/**
	 * Kept as given, so getExtraData can save the order as properties.
	 */
	final Properties source;
	/**
	 * Set by processPending when the order is handed to onRequest. It is not saved.
	 */
	boolean handed;

	public ShopOrder(Properties p, UserSession session) {
		this.session = session;
		source = p;
		// A gift takes its code from the item property, and a purchase takes it from its session's
		// product ID.
		String code = session == null ? p.getProperty("item", "") : session.getProductId();
		// A non-numeric kind or amount throws NumberFormatException.
		kind = Integer.parseInt(p.getProperty("kind", "0"));
		// Example: code coin_800_case0 with no type or amount property gives type coin and price
		// 800.
		productType = new SecureText(p.getProperty("type", code.split("_")[0]));
		item = new SecureText(code);
		price = new SecureInt(Integer.parseInt(p.getProperty("amount", String.valueOf(UserSession.amount(code)))));
		title = p.getProperty("title", session == null ? "" : session.getName());
		String message = p.getProperty("message");
		// With no message property, messageBytes is null, and OrderMessage then shows the title.
		messageBytes = message == null ? null : message.getBytes(StandardCharsets.UTF_8);
		// Only "true", in any letter case, turns it on. A missing property gives false.
		showMessage = Boolean.parseBoolean(p.getProperty("show"));
	}

	public boolean isGift() {
		return session == null;
	}

	public boolean isPurchase() {
		return session != null;
	}
}
