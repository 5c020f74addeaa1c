/*
 * Immutable record of a confirmed purchase's order ID and purchase time, as verify reads them from
 * billing's data.
 */
package app.shop.account;

/** The billing account's word on a purchase: its order ID and when it was made. */
public final class AccountInfo {
	public final String orderId;
	private final long time;

	public AccountInfo(String orderId, long time) {
		this.orderId = orderId;
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
