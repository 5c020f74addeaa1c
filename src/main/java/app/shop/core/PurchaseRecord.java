/*
 * Records one coin purchase for a session: the coins that its product ID names, and the purchase
 * time that decides whether the server clock has passed the end.
 */
package app.shop.core;

import game.GameData;

/**
 * Coins bought: they count for VALIDITY from the purchase, by the server's clock, unless their
 * product recurs.
 */
public final class PurchaseRecord {
	/**
	 * 180 days in milliseconds, which is 15 552 000 000.
	 */
	static final long VALIDITY = 180L * 24 * 60 * 60 * 1000;
	private final UserSession session;
	private final long time;
	private final int coins;
	boolean expired;

	public PurchaseRecord(UserSession session, long time) {
		this.session = session;
		this.time = time;
		// Worked out from the product ID, so coin_800 gives 800. This is why UserSession saves
		// only the time and the expired flag.
		coins = UserSession.amount(session.getProductId());
	}

	public long getPurchaseTime() {
		return time;
	}

	public boolean isActive() {
		return !expired;
	}

	public boolean isExpired() {
		return expired;
	}

	public void markExpired() {
		expired = true;
	}

	/** No end binds the coins yet: their product recurs, or the server time is short of the end. */
	public boolean isUnlimited() {
		// Example: bought at server time t, the record stays unlimited while the server time is
		// below t + VALIDITY. A recurrent product always is.
		return session.isRecurrent() || GameData.getServerTime() < time + VALIDITY;
	}

	/** The coins it still holds. */
	public int getRemaining(boolean whole) {
		// All the coins until the record is marked expired, then 0.
		return expired ? 0 : coins;
	}

	public int getBonus() {
		return getRemaining(false);
	}

	/** The coins held with this record's added. */
	public int apply(int coins) {
		// Example: 100 coins with an 800-coin record give 900, or 100 once the record has expired.
		return coins + getBonus();
	}
}
