/*
 * Base for the game's forms. It gives each form the shared game data, key input and screen, and
 * moves between forms through the application's dialog manager. switchTo returns true and goBack
 * returns false, so a runFrame can return their result directly. layoutPanel draws the common
 * panel on a 240 x 240 area and returns its edges for the caller's content and button row.
 */
package core;

import game.GameData;
import kairo.android.form.Form;
import kairo.android.input.KeyInput;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.ScreenManager;

/**
 * The game's forms: the shared game data, keys and screen, moving between forms, and the panel
 * that most forms draw in their 240 x 240 area.
 */
public abstract class BaseForm extends Form {
	/**
	 * These fields are read from their singletons when the form is built, so those singletons must
	 * exist first.
	 */
	protected final GameData data = GameData.getInstance();
	protected final ServiceManager sceneManager = ServiceManager.getInstance();
	protected final KeyInput keyInput = ScreenManager.getInstance().getController();
	protected final ScreenManager screen = ScreenManager.getInstance();
	/** 1 when the form ended in success, -1 when it failed, 0 before either. */
	public int dialogResult;
	private final int id;

	protected BaseForm(int id) {
		this.id = id;
	}

	/** Opens form over this one; forms opened one after another show in that order. */
	public boolean switchTo(Form form) {
		IApplication.getInstance().getDialogManager().append(this, form);
		return true;
	}

	/** Closes this form, uncovering the one below. */
	public boolean goBack() {
		IApplication.getInstance().getDialogManager().close(this);
		return false;
	}

	public boolean isShowing() {
		return isVisible();
	}

	protected void setSoftKeys(String left, String right) {
		keyInput.setSoftKeys(left, right);
	}

	/**
	 * Draws a w x h panel centred in the 240 x 240 area, its title on a tab over the top edge, and
	 * returns {left, right, top, w, h, top inset, content top, content right, content bottom,
	 * content left, content width}.
	 */
	protected int[] layoutPanel(Graphics g, int w, int h, String title, int top, int side, int bottom, int style) {
		// Example: w = 220 and h = 120 give x = 10 and y = 60. With top 10 the content top is 70;
		// with side 8 the right is 222; with bottom 24 the bottom is 156; the left is 18 and the
		// width 204.
		int x = 120 - w / 2, y = 120 - h / 2;
		g.setColor(Graphics.rgb(31, 80, 75));
		// A dark fill with a light fill inset by 2 pixels leaves a 2-pixel border.
		g.fillRect(x, y, w, h);
		g.setColor(Graphics.rgb(240, 244, 236));
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
		// The tab is the title's width plus 12, 16 pixels high, centred on x = 120 and straddling
		// the top edge from y - 8.
		int tw = g.stringWidth(title) + 12;
		g.setColor(Graphics.rgb(31, 80, 75));
		g.fillRect(120 - tw / 2, y - 8, tw, 16);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawStringAligned(title, 120, y - 8, 2);
		return new int[] { x, x + w, y, w, h, top, y + top, x + w - side, y + h - bottom, x + side, w - 2 * side };
	}

	/** The list panel with the page number under it. */
	protected int[] layoutPagedPanel(Graphics g, String title, int page, int pages) {
		// A 224 x 224 panel gives x = y = 8, so the page text sits at x 230, y 197. Page 0 of 3
		// shows "1/3".
		int[] b = layoutPanel(g, 224, 224, title, 11, 2, 21, 4);
		g.setColor(Graphics.rgb(31, 80, 75));
		g.drawStringAligned((page + 1) + "/" + pages, b[7], b[8] - 14, 4);
		return b;
	}

	/** The y of the button row under a panel's content. */
	protected int getRowY(int contentBottom) {
		return contentBottom + 2;
	}

	/** Keys, not taps, are moving the selection. */
	protected boolean isSelecting() {
		return touchX < 0;
	}

	protected boolean isAccepted() {
		// Only a positive dialogResult counts, so neither 0 nor -1 is accepted.
		return dialogResult > 0;
	}

	/** A text style from "size,colour,shift": {font size, shift down}; blank parts keep 12 and 0. */
	protected int[] textStyle(String spec) {
		String[] p = spec.split(",", -1);
		// The colour part is ignored. Examples: "14,,3" gives {14, 3} and ",red" gives {12, 0}.
		// Splitting with -1 keeps trailing blanks, and a non-numeric part throws.
		return new int[] { p[0].isEmpty() ? 12 : Integer.parseInt(p[0]), p.length < 3 || p[2].isEmpty() ? 0 : Integer.parseInt(p[2]) };
	}

	@Override
	public String toString() {
		// The class's simple name and the id, as in Name:3.
		return getClass().getSimpleName() + ":" + id;
	}
}
