/*
 * Shows an order's message in a dialog that it drives itself, calling the dialog's runFrame and
 * paint instead of opening it. Once the dialog ends, it reports the order as done.
 */
package app.message;

import app.shop.core.ProfileManager;
import app.shop.core.ShopOrder;
import core.BaseForm;
import core.MessageDialog;

import kairo.android.ui.Graphics;
import kairo.android.util.SecureText;

/** Shows an order's message (its title when it has none) and carries the order out when closed. */
public final class OrderMessage extends BaseForm {
	private final ShopOrder order;
	private final String text;
	private final MessageDialog dialog;

	public OrderMessage(ShopOrder order) {
		super(0);
		this.order = order;
		text = order.messageBytes == null ? order.title : SecureText.toText(order.messageBytes);
		dialog = MessageDialog.create("", text, "");
	}

	@Override
	public boolean runFrame() {
		if (dialog.runFrame())
			return true;
		// This form closes first, then ProfileManager drops the order from its pending list.
		// runFrame returns false for this last frame.
		goBack();
		ProfileManager.getInstance().onPurchase(order);
		return false;
	}

	@Override
	public void paint(Graphics g) {
		dialog.paint(g);
	}

	@Override
	public String toString() {
		return "OrderMessage: " + text;
	}
}
