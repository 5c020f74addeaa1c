/*
 * Keeps one product's row, its confirmed account and its purchase records. It writes and reads
 * them in a fixed binary layout for ProfileManager's saved block.
 */
package app.shop.core;

import app.shop.account.AccountInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A product's billing session: its row of the product list (ID, price, code, name, label,
 * recurrent, info), the account's word on its purchase once billing has confirmed one, and the
 * records of its coin purchases.
 */
public final class UserSession {
	private final String[] row;
	AccountInfo account;
	public final Vector<PurchaseRecord> purchases = new Vector<PurchaseRecord>();

	UserSession(String[] row) {
		this.row = row;
	}

	public AccountInfo getAccountInfo() {
		return account;
	}

	public String getProductId() {
		// Row entry 2 is the product ID that orders and billing data are matched on.
		return row[2];
	}

	String getName() {
		// Only the part of entry 3 before the first '|' is the name.
		return row[3].split("\\|")[0];
	}

	boolean isRecurrent() {
		// Recurrent only when entry 5 is exactly "1".
		return row[5].equals("1");
	}

	/** The number a product code names after its type, as in coin_800_case0; else 0. */
	static int amount(String code) {
		String[] p = code.split("_");
		// Examples: coin_800_case0 gives 800, coin gives 0 and coin_x gives 0. Digits beyond int
		// range make parseInt throw.
		return p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 0;
	}

	void write(DataOutputStream out) throws IOException {
		// Layout: the row length and entries; an account flag, followed by the order ID and time
		// when set; then the purchase count and each purchase's time and expired flag. read
		// expects the same order.
		out.writeInt(row.length);
		for (String s : row)
			out.writeUTF(s);
		out.writeBoolean(account != null);
		if (account != null) {
			out.writeUTF(account.orderId);
			out.writeLong(account.getTime());
		}
		out.writeInt(purchases.size());
		for (PurchaseRecord r : purchases) {
			out.writeLong(r.getPurchaseTime());
			out.writeBoolean(r.expired);
		}
	}

	static UserSession read(DataInputStream in) throws IOException {
		String[] row = new String[in.readInt()];
		for (int i = 0; i < row.length; ++i)
			row[i] = in.readUTF();
		UserSession s = new UserSession(row);
		if (in.readBoolean())
			s.account = new AccountInfo(in.readUTF(), in.readLong());
		for (int n = in.readInt(); n > 0; --n) {
			// Coins are not stored, because the PurchaseRecord constructor works them out again
			// from the product ID.
			PurchaseRecord r = new PurchaseRecord(s, in.readLong());
			r.expired = in.readBoolean();
			s.purchases.addElement(r);
		}
		return s;
	}
}
