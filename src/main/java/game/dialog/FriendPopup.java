/*
 * A small panel centred on the screen with a fixed message. Each frame it stays open while
 * LoaderRunnable reports the loader running, and it goes back on the first frame after the loader
 * ends.
 */
package game.dialog;

import core.BaseForm;
import game.LoaderRunnable;
import game.Translations;

import kairo.android.ui.Graphics;

/** The note that shows while the order loader runs; it closes once the loader has ended. */
public final class FriendPopup extends BaseForm {
	public FriendPopup() {
		super(0);
	}

	@Override
	public boolean runFrame() {
		return LoaderRunnable.isRunning() || goBack();
	}

	@Override
	public void paint(Graphics g) {
		// Centres a 240 by 240 area on the screen. The origin is reset afterwards so that later
		// painting is not shifted.
		g.setOrigin((screen.width() - 240) / 2, (screen.height() - 240) / 2);
		int[] b = layoutPanel(g, 160, 40, Translations.text("信息"), 10, 8, 8, 4);
		g.setColor(Graphics.rgb(0, 0, 0));
		g.drawStringAligned(Translations.text("通信中"), 120, b[6], 2);
		g.setOrigin(0, 0);
	}
}
