package kairo.android.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Stand-in for the engine's canvas: draws on a Java2D BufferedImage from a movable origin. */
public final class Graphics {
	private static final Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
	private final Graphics2D g;
	private int ox, oy;

	public Graphics(BufferedImage image) {
		g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font(12));
	}

	public static int rgb(int r, int g, int b) {
		return 0xFF000000 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
	}

	static Font font(int size) {
		return new Font(Font.SANS_SERIF, Font.PLAIN, size);
	}

	static FontMetrics metrics(int size) {
		return scratch.getFontMetrics(font(size));
	}

	public void setColor(int color) {
		g.setColor(new Color(color, true));
	}

	public void setColorRgb(int r, int gr, int b) {
		setColor(rgb(r, gr, b));
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(ox + x, oy + y, w, h);
	}

	public void fillRect(float x, float y, float w, float h) {
		g.fillRect(ox + (int) x, oy + (int) y, (int) w, (int) h);
	}

	public int stringWidth(String s) {
		return g.getFontMetrics().stringWidth(s);
	}

	public void drawString(String s, int x, int y) {
		g.drawString(s, ox + x, oy + y + g.getFontMetrics().getAscent());
	}

	/** align 1 puts x at the left, 2 at the centre, 4 at the right of the text; y is its top. */
	public void drawStringAligned(String s, float x, float y, int align) {
		int w = g.getFontMetrics().stringWidth(s);
		drawString(s, (int) x - (align == 2 ? w / 2 : align == 4 ? w : 0), (int) y);
	}

	public void drawStyledString(int[] style, String s, int x, int y) {
		drawStyledStringAligned(style, s, x, y, 1);
	}

	/** style is {font size, shift down}. */
	public void drawStyledStringAligned(int[] style, String s, float x, float y, int align) {
		Font f = g.getFont();
		g.setFont(font(style[0]));
		drawStringAligned(s, x, y + style[1], align);
		g.setFont(f);
	}

	void setFontSize(int size) {
		g.setFont(font(size));
	}

	public void setClip(float x, float y, float w, float h) {
		g.setClip(ox + (int) x, oy + (int) y, (int) w, (int) h);
	}

	public void resetClip() {
		g.setClip(null);
	}

	/** Mode 1 draws at alpha / 255 over what is there; mode 0 draws opaque. */
	public void setBlendMode(int mode, int alpha, int rest) {
		g.setComposite(mode == 1 ? AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f) : AlphaComposite.SrcOver);
	}

	public int getTranslateX() {
		return ox;
	}

	public int getTranslateY() {
		return oy;
	}

	public void setOrigin(int x, int y) {
		ox = x;
		oy = y;
	}

	void drawImage(BufferedImage image, int sx, int sy, int w, int h, int dx, int dy) {
		g.drawImage(image, ox + dx, oy + dy, ox + dx + w, oy + dy + h, sx, sy, sx + w, sy + h, null);
	}
}
