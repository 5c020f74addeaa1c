/*
 * Draws a small busy box with a translated label and a row of dots whose count cycles with the
 * clock.
 */
package app.friend;

import game.Translations;

import kairo.android.ui.Graphics;

/** What a friend screen shows while its task talks to the server. */
final class WaitIndicator {
	static void draw(Graphics g) {
		g.setColor(Graphics.rgb(31, 80, 75));
		g.fillRect(50, 100, 140, 40);
		g.setColor(Graphics.rgb(255, 255, 255));
		// The dot count is time / 300 % 4: at 900 ms there are three dots, and at 1200 ms there
		// are none again.
		g.drawStringAligned(Translations.text("通信中") + ".".repeat((int) (System.currentTimeMillis() / 300 % 4)), 120, 113, 2);
	}
}
