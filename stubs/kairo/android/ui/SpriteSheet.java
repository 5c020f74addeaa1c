package kairo.android.ui;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's sprite sheets. Its file format is text: each line that is not empty
 * and does not start with # is one animation, "frames width height RRGGBB". Every frame is a
 * solid block of the animation's colour, drawn centred on the point given.
 */
public final class SpriteSheet {
	public Animation[] animations = new Animation[0];
	public BufferedImage image;

	public static final class Animation {
		private final int top, w, h, frames;
		private int current;

		Animation(int top, int w, int h, int frames) {
			this.top = top;
			this.w = w;
			this.h = h;
			this.frames = frames;
		}

		/** {x, y in the image, anchor x, anchor y, width, height} of a frame. */
		public int[] frameRect(int frame, int part) {
			return new int[] { frame * w, top, w / 2, h / 2, w, h };
		}

		public int frameCount() {
			return frames;
		}

		public void drawFrame(Graphics g, float x, float y, BufferedImage image, int frame) {
			int[] r = frameRect(frame % frames, 0);
			g.drawImage(image, r[0], r[1], w, h, (int) x - r[2], (int) y - r[3]);
		}

		public void draw(Graphics g, float x, float y, BufferedImage image) {
			drawFrame(g, x, y, image, current);
		}

		public void update() {
			current = (current + 1) % frames;
		}
	}

	public SpriteSheet init() {
		animations = new Animation[0];
		image = null;
		return this;
	}

	public void load(InputStream in) throws IOException {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; )
				if (!line.isBlank() && !line.startsWith("#"))
					rows.add(line.trim().split("\\s+"));
		}
		animations = new Animation[rows.size()];
		int width = 1, height = 0;
		for (int i = 0; i < rows.size(); ++i) {
			String[] p = rows.get(i);
			animations[i] = new Animation(height, Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[0]));
			width = Math.max(width, animations[i].w * animations[i].frames);
			height += animations[i].h;
		}
		image = new BufferedImage(width, Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < rows.size(); ++i) {
			Animation a = animations[i];
			java.awt.Graphics2D g = image.createGraphics();
			g.setColor(new java.awt.Color(Integer.parseInt(rows.get(i)[3], 16)));
			for (int f = 0; f < a.frames; ++f)
				g.fillRect(f * a.w + 1, a.top + 1, a.w - 2, a.h - 2);
			g.dispose();
		}
	}

	public void drawIcon(Graphics g, int x, int y, int index) {
		animations[index].drawFrame(g, x, y, image, 0);
	}
}
