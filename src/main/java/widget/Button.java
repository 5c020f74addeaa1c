/*
 * Registers tap areas with the application. add shifts each rectangle by the graphics translation,
 * so a button drawn under a moved origin lands in screen coordinates. addScreen covers the full
 * window with id 0.
 */
package widget;

import kairo.android.input.Margins;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;

/** Tap areas: each button drawn registers its rectangle, in screen coordinates, for the frame. */
public final class Button {
	public static void add(Graphics g, int layer, int x, int y, int w, int h, int id, Margins m) {
		IApplication.getInstance().addArea(g.getTranslateX() + x, g.getTranslateY() + y, w, h, id, m);
	}

	/** Mode 2: a tap anywhere acts as OK. */
	public static void setTapMode(int mode) {
		IApplication.getInstance().setTapMode(mode);
	}

	/** The whole screen as one area that presses OK. */
	public static void addScreen(Margins m) {
		IApplication app = IApplication.getInstance();
		app.addArea(0, 0, app.getWidth(), app.getHeight(), 0, m);
	}
}
