/*
 * Runs the in-game shop as a singleton on top of ProfileManager: it registers the product list,
 * handles incoming orders and keeps a time-sorted list of purchase records. Orders enter through
 * onRequest, which rejects coin purchases that would push the balance over 30000 and otherwise
 * shows a confirmation or calls onPurchase or onResult directly. onPurchase applies the order by
 * product type ("ad", "coin", "subscription", "item") before handing it to the base class. The
 * records list is rebuilt from the saved sessions in loadData and feeds applyBonus, totalBonus and
 * expireOutdated.
 */
package app.shop;

import core.MessageDialog;

import app.shop.core.ProfileManager;
import app.shop.core.ShopOrder;
import app.shop.core.UserSession;
import app.shop.core.PurchaseRecord;
import app.shop.account.AccountInfo;

import game.GameController;
import game.Translations;
import app.message.OrderMessage;
import game.GameData;

import java.io.IOException;
import java.util.Vector;

import kairo.android.dialog.DialogManager;
import kairo.android.dialog.DialogWindow;
import kairo.android.ui.IApplication;
import kairo.android.ui.ScreenManager;
import kairo.android.util.Counter;
import kairo.android.util.LanguageUtil;
import kairo.android.util.SecureText;

public final class ShopManager extends ProfileManager {
	/**
	 * The three statics are filled only by the constructor, so they stay null until getInstance
	 * has been called once.
	 */
	protected static IApplication  app;
	protected static DialogManager dialogs;
	protected static GameData      game;
	
	/**
	 * Flat, time-ordered view of the purchases held by every session; the same record objects also
	 * sit in each session's own purchases list.
	 */
	public Vector<PurchaseRecord> records;
	
	private ShopManager() {
		dialogs = (app = IApplication.getInstance()).getDialogManager();
		game    = GameData.getInstance();
		
		this.publicKey = new SecureText ("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsaEn2WCJWuBXyAVM2OWzPjSzfPlOQxOMbUbo4iM1jLTFbq7mDCdq0lMq9lterObHXonB1ONF6DVFuMj2Pu1PrywVzi2zUMe9yKJtvwKXU7ZKsYP9v1gMbAzOq6vbDpVFMPcRdXdpm+f/C0sKc7vl/UrUzlSOWmSX+K0R4IOw2SZTjbe/pLeL5B/qgfb9co3sq11Y/hN/70iAhM4UyGOoOMHNgZkfqr0GkS+WnVXc21sML7Z/UJZRmL3+jvYIyOKpY/gvJwAlfH8vEx1C99LiJnCG+VB97heR+F+Hw4AKCGThviYU1m/4qqxzz8nprqhCob6n1/43tQPgiN4pmFQmIwIDAQAB");
		this.records = new Vector<PurchaseRecord>();
	}
	
	/**
	 * Lazily creates the single instance in the inherited ProfileManager.instance slot; the cast
	 * assumes nothing else has put a different ProfileManager subclass there.
	 */
	public static ShopManager getInstance() {
		if (ProfileManager.instance == null) {
			ProfileManager.instance = new ShopManager();
		}
		return (ShopManager) ProfileManager.instance;
	}
	
	// bubble sort, ascending by purchase time
	private void sortByTime() {
		final Vector<PurchaseRecord> records = this.records;
		final int size = records.size();
		for (int i = 0; i < size; ++i) {
			for (int j = size - 1; j > i; --j) {
				final PurchaseRecord current  = records.elementAt(j);
				final PurchaseRecord previous = records.elementAt(j - 1);
				// Comparing negated times swaps when the later element is earlier, so smaller
				// times bubble forward: times 5,3 become 3,5.
				if (current.getPurchaseTime() * -1 > previous.getPurchaseTime() * -1) {
					records.setElementAt(current,  j - 1);
					records.setElementAt(previous, j);
				}
			}
		}
	}
	
	/**
	 * Feeds the amount through apply() of each active record in list order, each call taking the
	 * previous result, and skips null entries.
	 */
	public int applyBonus(int coins) {
		final Vector<PurchaseRecord> records = this.records;
		for (int i = 0, len = records.size(); i < len; ++i) {
			final PurchaseRecord record = records.elementAt(i);
			if (record != null) {
				if (record.isActive()) {
					coins = record.apply(coins);
				}
			}
		}
		return coins;
	}
	
	/**
	 * The base class parses the data first; the records list is then replaced, not merged, by
	 * collecting every session's purchases.
	 */
	@Override
	public void loadData(final byte[] b) throws IOException {
		super.loadData(b);
		Vector<UserSession> sessions = this.getSessions();
		this.records = new Vector<PurchaseRecord>();
		for (int i = 0; i < sessions.size(); ++i) {
			final UserSession session = sessions.elementAt(i);
			final Vector<PurchaseRecord> sessionRecords = session.purchases;
			for (int j = 0; j < sessionRecords.size(); ++j) {
				this.records.addElement(sessionRecords.elementAt(j));
			}
		}
		// Sorting here keeps the list ascending by purchase time however the sessions were stored.
		this.sortByTime();
	}
	
	@Override
	public boolean onRequest(ShopOrder order) {
		boolean result = true;
		
		// A gift carrying a message shows it and is applied at once, skipping both the coin cap
		// and the confirmation.
		if ((order.isGift()) && (order.messageBytes != null)) {
			dialogs.show(MessageDialog.create(order.title, SecureText.toText(order.messageBytes), ""));
			onPurchase(order);
		}
		else {
			if (order.kind == 0) {
				// Example: a balance of 29500 with a price value of 800 gives 30300, which is over
				// 30000, so the order is refused and false is returned.
				if ((order.isPurchase()) && (order.productType.equalsText("coin")) && (ShopManager.game.getCoins() + order.price.getValue() > 30000)) {
					result = false;
				}
				else {
					// With showMessage set, the purchase is left to the OrderMessage dialog;
					// otherwise it is applied right away.
					if (order.showMessage)
						dialogs.show(new OrderMessage(order));
					else
						onPurchase(order);
				}
			}
			else
			if (order.kind == 1) {
				onResult(order);
			}
		}
		// Kinds other than 0 and 1 do nothing and still return true.
		return result;
	}
	
	public void buildProductList() {
		// When isLocalized is true the Chinese labels are used, otherwise the English ones; the
		// columns follow the header comment below.
		final boolean inSourceLanguage = LanguageUtil.isLocalized();
		registerProducts(new String[][] {
				// ID     Price  Code                     Name                Do               Recurrent InfoMessage
				new String[]{"1",   "0100", "subscription_on_case0_00",     inSourceLanguage ? "英雄通行证" : "subscription", inSourceLanguage ? "查看价格" : "buy", "1",   "奖励内容"},
				new String[]{"20",  "1100", "coin_200_case0",               inSourceLanguage ? "硬币|枚|枚组合" : "Coins||Coins", inSourceLanguage ? "查看价格" : "buy", "0",   ""},
				new String[]{"21",  "1100", "coin_800_case0",               inSourceLanguage ? "硬币|枚|枚组合" : "Coins||Coins", inSourceLanguage ? "查看价格" : "buy", "0",   ""},
				new String[]{"22",  "1100", "coin_1500_case0",              inSourceLanguage ? "硬币|枚|枚组合" : "Coins||Coins", inSourceLanguage ? "查看价格" : "buy", "0",   ""},
				new String[]{"23",  "1100", "coin_4500_case0",              inSourceLanguage ? "硬币|枚|枚组合" : "Coins||Coins", inSourceLanguage ? "查看价格" : "buy", "0",   ""},
				new String[]{"24",  "1100", "coin_7500_case0",              inSourceLanguage ? "硬币|枚|枚组合" : "Coins||Coins", inSourceLanguage ? "查看价格" : "buy", "0",   ""},
				new String[]{"25",  "1100", "coin_10000_case0",             inSourceLanguage ? "硬币|枚|枚组合" : "Coins||Coins", inSourceLanguage ? "查看价格" : "buy", "0",   ""},
				new String[]{"26",  "1100", "item_0_case0",                 inSourceLanguage ? "无限体力" : "Coins||Coins", inSourceLanguage ? "查看价格" : "buy", "0",   ""},
				new String[]{"27",  "1100", "item_1_case0",                 inSourceLanguage ? "方便自动功能" : "Coins||Coins", inSourceLanguage ? "查看价格" : "buy", "0",   ""},
		});
	}
	
	@Override
	public void onPurchase(ShopOrder order) {
		final String type   = SecureText.toText(order.productType);
		final int amount = order.price.getValue();
			// Each product type has its own branch; an unknown type falls through to the
			// base-class call at the end.
			if (type.equals("ad")) {
				DialogWindow d = dialogs.getActiveWindow();
				
				d.setOption(720896, -1);
				try {
					game.applySettings();
				} catch (Exception ignored) {}
				
				if (order.showMessage) {
					dialogs.append(d, MessageDialog.message(0, Translations.text("画面变的宽广<br>并且可以<co=60,100,200>横向旋转</co><br>了!"), ""));
					dialogs.append(d, MessageDialog.message(0, Translations.text("平安解除了广告显示！"), ""));
					dialogs.append(d, MessageDialog.message(0, Translations.text("并且能够进行画面的旋转了!!菜单｢系统｣-｢变更设定｣中可以ON/OFF画面旋转。"), ""));
					dialogs.append(d, MessageDialog.message(0, Translations.text("画面改变后以新的心情<br>继续经营吧!"), ""));
				}
				
			}
			else if (type.equals("coin")) {
				if (order.isGift()) {
					game.addCoins(amount, GameData.ExpenseReason.TICKET_SHOP);
				}
				else {
					// Non-gift coin orders are only logged and recorded when the order has a
					// session.
					final UserSession session = order.session;
					if (session != null) {
						final AccountInfo acc = session.getAccountInfo();
						long time = System.currentTimeMillis();
						// The timestamp prefers the server time when it is neither 0 nor -1, then
						// the account time, and falls back to the device clock.
						if (GameData.getServerTime() != -1L && GameData.getServerTime() != 0)
							time = GameData.getServerTime();
						else
						if (acc != null)
							time = acc.getTime();
						
						final int coins = game.getCoins();
						// Logs the change from the current balance to balance plus amount under
						// the shop reason.
						game.logCoinChange(time, GameData.ExpenseReason.TICKET_SHOP, coins, amount + coins);
						final PurchaseRecord record = new PurchaseRecord(session, time);
						session.purchases.addElement(record);
						// The new record is appended to both lists without re-sorting.
						this.records.addElement(record);
					}
				}
			}
			else if (type.equals("subscription")) {
				// The subscription takes effect only with a session that has account info; the
				// screen is reloaded and the controller updated before the notice is shown.
				if ((order.session != null) && (order.session.getAccountInfo() != null)) {
					ScreenManager.getInstance().reload();
					ScreenManager.getInstance().getController().update();
					dialogs.show(MessageDialog.notice("英雄通行证\n有効了！"));
					GameController.getInstance().setFlag(0, "getsugaku", true);
				}
			}
			else if (type.equals("item")) {
				// Gifts match items by order.item, while paid orders match by the session's
				// product id and need account info.
				if (order.isGift()) {
					for (int i = 0; i < game.items.length; ++i) {
						if (game.items[i] != null)
							if (game.items[i].id.equals(order.item.toString())) {
								game.items[i].activate();
								// The flag checks are else-if, so only the first matching flag
								// sets its state; an item with none of them is only activated and
								// saved.
								if (game.items[i].hasFlag(4194304)) {
									game.purchaseFlags.values[14] = 1;
								}
								else if (game.items[i].hasFlag(8388608)) {
									game.purchaseFlags.values[15] = 1;
								   	game.setStamina(game.getMaxStamina());
								   	game.staminaTimer = new Counter(0);
								   	game.postEvent(101, null, null);
								    
								   	GameController.getInstance().setFlag(0, "stamina_heranai", true);
								}
								else if (game.items[i].hasFlag(67108864)) {
									game.unlockFlags.values[43] = 1;
									game.postEvent(107, null, null);
									
									GameController.getInstance().setFlag(0, "zidou_hojuu", true);
									
									// Only the gift path shows this extra dialog for the third
									// flag.
									GameData.showMessage(new MessageDialog(84));
								}
								// The game is saved after each matching item; on failure the
								// notice includes game.saveError.
								try {
									game.save(false);
								}
								catch (Exception e) {
									GameData.showMessage( MessageDialog.notice("存档失败了【"+game.saveError+"】"));
								}
							}
					}
				}
				else if (order.session != null) {
					if (order.session.getAccountInfo() != null) {
						for (int i = 0; i < game.items.length; ++i) {
							if (game.items[i] != null)
								if (game.items[i].id.equals( order.session.getProductId() )) {
									game.items[i].activate();
									if (game.items[i].hasFlag(4194304)) {
										game.purchaseFlags.values[14] = 1;
									}
									else if (game.items[i].hasFlag(8388608)) {
										game.purchaseFlags.values[15] = 1;
									   	game.setStamina(game.getMaxStamina());
									   	game.staminaTimer = new Counter(0);
									   	game.postEvent(101, null, null);
									    
									   	GameController.getInstance().setFlag(0, "stamina_heranai", true);
									}
									else if (game.items[i].hasFlag(67108864)) {
										game.unlockFlags.values[43] = 1;
										game.postEvent(107, null, null);
										
										GameController.getInstance().setFlag(0, "zidou_hojuu", true);
									}
									try {
										game.save(false);
									}
									catch (Exception e) {
										GameData.showMessage(MessageDialog.notice("存档失败了【"+ game.saveError+"】"));
									}
								}
						}
					}
				}
			}
		// The base class is always notified last, whatever branch ran.
		super.onPurchase(order);
	}
	
	/**
	 * For "ad" results the orientation option is set from the current screen.
	 */
	@Override
	public void onResult(ShopOrder order) {
		String type = SecureText.toText(order.productType);
		if (type.equals("ad")) {
			int rotation = app.getOrientation();
			// When wider than tall the orientation value is advanced by one and wrapped to 0..3,
			// so 3 becomes 0.
			if (app.getWidth() > app.getHeight()) {
				rotation += 1;
				rotation %= 4;
			}
			dialogs.getActiveWindow().setOption(720896, rotation);
			try {
				game.applySettings();
			} catch (Exception ignored) {}
		}
		else
		if (type.equals("coin")) {
		}
		// "coin" and other types add nothing here and go straight to the base class.
		super.onResult(order);
	}
	
	/**
	 * Returns true when the base class allows it; otherwise only when dialog window 0 is visible
	 * and its state is neither 0 nor 1.
	 */
	@Override
	public boolean canProceed() {
		boolean result = true;
		if (! super.canProceed()) {
			DialogWindow dialog = dialogs.getWindow(0);
			if (dialog != null && dialog.isVisible()) {
				int state = dialog.getState();
				if (state != 0 && state != 1) {
					result = true;
				}
				else {
					result = false;
				}
			}
			else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Sums getBonus of active records, skipping null entries; an empty list gives 0.
	 */
	public int totalBonus() {
		final Vector<PurchaseRecord> records = this.records;
		int bonus = 0;
		for (int i = 0, len = records.size(); i < len; ++i) {
			final PurchaseRecord record = records.elementAt(i);
			if (record != null) {
				if (record.isActive()) {
					bonus += record.getBonus();
				}
			}
		}
		return bonus;
	}
	
	/**
	 * Does nothing unless the server time is known, i.e. neither 0 nor -1.
	 */
	public synchronized void expireOutdated() {
		long executionTime = GameData.getServerTime();
		if (executionTime != 0 && executionTime != -1L) {
			final Vector<PurchaseRecord> records = this.records;
			for (int i = 0, len = records.size(); i < len; ++i) {
				final PurchaseRecord record = records.elementAt(i);
				// Only active, limited, not-yet-expired records are handled, so each is logged and
				// marked at most once.
				if (record.isActive() && !record.isUnlimited() && !record.isExpired()) {
					int coins = game.getCoins();
					coins    += record.getRemaining(false);
					// The log entry goes from the balance plus the record's remaining amount down
					// to the current balance, stamped with the purchase time.
					game.logCoinChange(record.getPurchaseTime(), GameData.ExpenseReason.VALIDITY_PERIOD_OUT, coins, game.getCoins());
					record.markExpired();
				}
			}
		}
	}
}
