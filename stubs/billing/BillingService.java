package billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's billing service. It answers unpaid: the player owns no purchase.
 * Only a test's own call to setPaid records one, and since the stand-in holds no key, that
 * purchase comes unsigned.
 */
public final class BillingService {
	private static final List<String[]> owned = new ArrayList<>();

	/** The purchases the player owns, each {purchase data, signature}. */
	public static synchronized List<String[]> getPurchases() {
		return new ArrayList<>(owned);
	}

	/** For tests only: the player has bought productId. Returns the purchase data. */
	public static synchronized String setPaid(String productId) {
		String data = "{\"orderId\":\"order." + owned.size() + "\",\"productId\":\"" + productId
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
		owned.add(new String[] { data, null });
		return data;
	}
}
