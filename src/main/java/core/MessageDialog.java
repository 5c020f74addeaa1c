/*
 * A message form that callers build through its factories. Numbered messages are looked up in
 * messages.properties and translated. runFrame closes it on OK or the back key, and paint lays out
 * the text, an optional face and one button in a panel centred on the screen.
 */
package core;

import game.GameData;
import game.Translations;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kairo.android.res.Resources;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.TextBox;
import widget.Button;

/**
 * A message window: a title, the text (tags allowed) and a button, with a face beside the text
 * when one is given. OK, a tap or the back soft key closes it. Numbered messages come from
 * messages.properties.
 */
public final class MessageDialog extends BaseForm {
	private final String title, text, label;
	private final int face;

	public MessageDialog(int id) {
		// Face -1 means no face is drawn.
		this("", message(id), "", -1);
	}

	private MessageDialog(String title, String text, String label, int face) {
		super(0);
		this.title = title;
		this.text = text;
		this.label = label;
		this.face = face;
	}

	private static String message(int id) {
		Properties p = new Properties();
		// The file is read again for each numbered message and closed by try-with-resources.
		try (InputStreamReader r = new InputStreamReader(Resources.load("messages.properties"), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			// A read failure is only logged, so the lookup below falls back to the number.
			System.out.println("messages: " + e);
		}
		// A missing number becomes its own text, so id 42 not in the file shows the translation of
		// "42".
		return Translations.text(p.getProperty(String.valueOf(id), String.valueOf(id)));
	}

	public static MessageDialog notice(String text) {
		return new MessageDialog("", text, "", -1);
	}

	public static MessageDialog message(int face, String text, String label) {
		return new MessageDialog("", text, label, face);
	}

	public static MessageDialog create(String title, String text, String label) {
		return new MessageDialog(title, text, label, -1);
	}

	@Override
	public boolean runFrame() {
		// The soft keys are set every frame: none on the left, keyLabels[3] on the right.
		setSoftKeys("", GameData.keyLabels[3]);
		// goBack returns false, so the closing frame reports that the dialog ended.
		if (keyInput.isTapped(IApplication.OK) || GameData.pressed(3))
			return goBack();
		return true;
	}

	@Override
	public void paint(Graphics g) {
		// Centres the 240 x 240 area, so a 480 x 320 screen gives the origin (120, 40).
		g.setOrigin((screen.width() - 240) / 2, (screen.height() - 240) / 2);
		// A 220 x 120 panel whose content runs from 10 below its top to 24 above its bottom, 8 in
		// from each side.
		int[] b = layoutPanel(g, 220, 120, title.isEmpty() ? Translations.text("信息") : title, 10, 8, 24, 4);
		int x = b[9];
		if (face >= 0) {
			data.marker.animations[2].drawFrame(g, x + 12, b[6] + 14, data.marker.image, face);
			// The text starts 28 pixels further right to clear the face.
			x += 28;
		}
		TextBox.drawBox(g, text, x, b[6], b[7] - x, b[8] - b[6], Graphics.rgb(0, 0, 0), 1, 0);
		data.drawButton(g, label.isEmpty() ? Translations.text("了解") : label, 120, getRowY(b[8]), true, 10, true, this, 0);
		Button.setTapMode(2);
		// The origin is restored, so drawing after this dialog is not shifted.
		g.setOrigin(0, 0);
	}

	@Override
	public String toString() {
		return "MessageDialog: " + text;
	}
}
