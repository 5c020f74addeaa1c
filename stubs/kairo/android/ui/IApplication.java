package kairo.android.ui;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import kairo.android.data.DataManager;
import kairo.android.dialog.DialogManager;
import kairo.android.form.Form;
import kairo.android.input.InputEvent;
import kairo.android.input.KeyInput;
import kairo.android.input.Margins;

/**
 * Stand-in for the engine's application and the device it runs on: the screen (a Java2D image),
 * the window stack, the keys, and the host loop that reads commands from standard input. Each
 * frame runs the data manager's update and the top window's runFrame, then paints every window
 * bottom-up. It prints a line whenever the top window changes.
 */
public class IApplication {
	public static final int UP = 131072, DOWN = 524288, LEFT = 65536, RIGHT = 262144, OK = 1048576;
	private static IApplication instance;
	private final int width, height;
	private int orientation;
	private final DialogManager dialogs = new DialogManager();
	private final KeyInput keys = new KeyInput();
	private final BufferedImage screen;
	private final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
	/** Queued at the end of input: cancels this and every later text input. */
	private static final String END = new String();
	private final List<int[]> areas = new ArrayList<>();
	private int tapMode;
	private volatile boolean finished;
	private Object shown;

	public IApplication(int width, int height) {
		this.width = width;
		this.height = height;
		screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		instance = this;
	}

	public static IApplication getInstance() {
		return instance;
	}

	public String getPackageName() {
		return "game";
	}

	public DialogManager getDialogManager() {
		return dialogs;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public KeyInput keys() {
		return keys;
	}

	/** A tap area, in screen coordinates; id 0 presses OK only. */
	public void addArea(int x, int y, int w, int h, int id, Margins m) {
		areas.add(new int[] { x - m.left, y - m.top, x + w + m.right, y + h + m.bottom, id });
	}

	/** Mode 2: a tap outside every area presses OK. Each paint starts again at 0. */
	public void setTapMode(int mode) {
		tapMode = mode;
	}

	/** A key press; keys, not taps, move the selection from now on. */
	public void key(int code) {
		Form top = dialogs.getActiveWindow();
		if (top != null)
			top.touchX = top.touchY = -1;
		keys.press(code);
	}

	public void softKey(int i) {
		keys.pressSoft(i);
	}

	/** Hits the top window's areas: setOption(id, id & 0xffff) on it, then OK. */
	public synchronized void tap(int x, int y) {
		Form top = dialogs.getActiveWindow();
		if (top == null || !top.handleEvent(new InputEvent()))
			return;
		top.touchX = x;
		top.touchY = y;
		for (int i = areas.size() - 1; i >= 0; --i) {
			int[] a = areas.get(i);
			if (x >= a[0] && x < a[2] && y >= a[1] && y < a[3]) {
				if (a[4] != 0)
					top.setOption(a[4], a[4] & 0xffff);
				keys.press(OK);
				return;
			}
		}
		if (tapMode == 2)
			keys.press(OK);
	}

	/** Answers the next text input; an empty answer cancels it. */
	public void text(String s) {
		texts.add(s);
	}

	/** Waits for the answer to a text input: null when cancelled. */
	public String readText(String prompt) throws InterruptedException {
		System.out.println("text input: " + prompt);
		String s = texts.take();
		if (s == END)
			texts.add(END);
		return s.isEmpty() ? null : s;
	}

	public void frame() throws InterruptedException {
		if (DataManager.instance != null)
			DataManager.instance.update();
		Form top = dialogs.getActiveWindow();
		if (top != null)
			top.runFrame();
		paint();
		keys.reset();
		top = dialogs.getActiveWindow();
		if (top != shown)
			System.out.println("window: " + top);
		shown = top;
	}

	public synchronized void paint() {
		Graphics g = new Graphics(screen);
		g.setColor(Graphics.rgb(0, 0, 0));
		g.fillRect(0, 0, width, height);
		for (Form f : dialogs.list()) {
			areas.clear();
			tapMode = 0;
			g.setOrigin(0, 0);
			g.resetClip();
			g.setBlendMode(0, 255, 0);
			f.paint(g);
		}
		g.setOrigin(0, 0);
		g.resetClip();
		g.setBlendMode(0, 255, 0);
		g.setColor(Graphics.rgb(30, 30, 30));
		g.fillRect(0, height - 20, width, 20);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawStringAligned(keys.softKey(0), 6, height - 17, 1);
		g.drawStringAligned(keys.softKey(1), width - 6, height - 17, 4);
	}

	public synchronized void shot(String file) throws IOException {
		paint();
		ImageIO.write(screen, "png", new File(file));
	}

	public void finish() {
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	/** Runs about 30 frames a second, one command a frame, until quit, end of input or finish. */
	public void run(InputStream in) throws InterruptedException {
		BlockingQueue<String> commands = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null; ) {
					if (line.startsWith("text "))
						text(line.substring(5));
					else if ((line = line.trim()).equals("text"))
						text("");
					else if (!line.isEmpty())
						commands.add(line);
				}
			} catch (IOException e) {
				System.out.println("input: " + e);
			}
			texts.add(END);
			commands.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		for (int wait = 0; !finished; ) {
			long next = System.currentTimeMillis() + 33;
			String c = wait > 0 ? null : commands.poll();
			if (wait > 0)
				--wait;
			if (c != null && c.equals("quit"))
				return;
			if (c != null)
				wait = command(c);
			frame();
			Thread.sleep(Math.max(1, next - System.currentTimeMillis()));
		}
	}

	private int command(String c) {
		String[] p = c.split("\\s+");
		try {
			switch (p[0]) {
			case "up": key(UP); break;
			case "down": key(DOWN); break;
			case "left": key(LEFT); break;
			case "right": key(RIGHT); break;
			case "ok": key(OK); break;
			case "softleft": softKey(0); break;
			case "softright": softKey(1); break;
			case "tap": tap(Integer.parseInt(p[1]), Integer.parseInt(p[2])); break;
			case "wait": return Integer.parseInt(p[1]);
			case "shot": shot(p[1]); break;
			default: System.out.println("unknown command: " + c);
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("bad command: " + c + " (" + e + ")");
		}
		return 0;
	}
}
