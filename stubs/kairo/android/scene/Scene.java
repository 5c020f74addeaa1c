package kairo.android.scene;

import kairo.android.form.Form;
import kairo.android.ui.Graphics;

/** Stand-in for the engine's game scene: the plain backdrop at the bottom of the window stack. */
public class Scene extends Form {
	private int tick;

	public void update() {
		++tick;
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(Graphics.rgb(40, 60, 90 + tick / 4 % 32));
		g.fillRect(0, 0, 4096, 4096);
	}

	@Override
	public String toString() {
		return "Scene:" + getState();
	}
}
