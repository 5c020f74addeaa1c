package kairo.android.ui;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's text box: wraps text to a width. <br> or a newline breaks a line,
 * <co=r,g,b> or <co=RRGGBB> colours the text up to </co>, and other tags are left out. Align 2
 * centres the lines; any other value puts them at the left.
 */
public final class TextBox {
	private float w = 200;
	private int color, align;
	private String text = "";
	private List<Line> lines = new ArrayList<>();

	private static final class Line {
		final StringBuilder s = new StringBuilder();
		final List<Integer> c = new ArrayList<>();
	}

	public void setSize(float w, float h) {
		this.w = w;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void prepare() {
		text = "";
		lines = new ArrayList<>();
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void layout() {
		lines = layout(text, (int) w, color, 12);
	}

	public void draw(Graphics g, int x, int y) {
		draw(g, lines, x, y, w, align, 12);
	}

	public static void drawBox(Graphics g, String text, float x, float y, float w, float h, int color, int align, int flags) {
		draw(g, layout(text, (int) w, color, 12), x, y, w, align, 12);
	}

	/** Centred on x; style is {font size, shift down}. */
	public static void drawStyled(int[] style, Graphics g, String text, float x, float y, int color) {
		draw(g, layout(text, 0, color, style[0]), x, y + style[1], 0, 2, style[0]);
	}

	public static void drawAt(Graphics g, String text, float x, float y, int color, int align) {
		draw(g, layout(text, 0, color, 12), x, y, 0, align, 12);
	}

	private static List<Line> layout(String text, int width, int color, int size) {
		FontMetrics fm = Graphics.metrics(size);
		List<Line> lines = new ArrayList<>();
		Line line = new Line();
		lines.add(line);
		int c = color;
		for (int i = 0; i < text.length(); ++i) {
			int end = text.indexOf('>', i);
			if (text.charAt(i) == '\n') {
				lines.add(line = new Line());
				continue;
			}
			if (text.charAt(i) == '<' && end > 0 && text.substring(i + 1, end).matches("/?[a-z]+(=[^<]*)?")) {
				String tag = text.substring(i + 1, end);
				if (tag.equals("br"))
					lines.add(line = new Line());
				else if (tag.startsWith("co="))
					c = colour(tag.substring(3));
				else if (tag.equals("/co"))
					c = color;
				i = end;
				continue;
			}
			line.s.append(text.charAt(i));
			line.c.add(c);
			if (width > 0 && fm.stringWidth(line.s.toString()) > width && line.s.length() > 1) {
				int cut = line.s.lastIndexOf(" ") + 1;
				if (cut <= 0)
					cut = line.s.length() - 1;
				Line next = new Line();
				next.s.append(line.s.substring(cut));
				next.c.addAll(line.c.subList(cut, line.c.size()));
				line.s.setLength(cut);
				line.c.subList(cut, line.c.size()).clear();
				lines.add(line = next);
			}
		}
		return lines;
	}

	private static int colour(String v) {
		String[] p = v.split(",");
		return p.length == 3 ? Graphics.rgb(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()))
				: 0xFF000000 | Integer.parseInt(v, 16);
	}

	private static void draw(Graphics g, List<Line> lines, float x, float y, float w, int align, int size) {
		FontMetrics fm = Graphics.metrics(size);
		g.setFontSize(size);
		for (Line line : lines) {
			String s = line.s.toString();
			int lx = (int) (align == 2 ? x + (w - fm.stringWidth(s)) / 2 : x);
			for (int i = 0, j; i < s.length(); i = j) {
				for (j = i + 1; j < s.length() && line.c.get(j).equals(line.c.get(i)); ++j)
					;
				g.setColor(line.c.get(i));
				g.drawString(s.substring(i, j), lx + fm.stringWidth(s.substring(0, i)), (int) y);
			}
			y += fm.getHeight();
		}
		g.setFontSize(12);
	}
}
