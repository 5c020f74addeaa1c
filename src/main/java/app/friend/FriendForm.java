/*
 * Runs the friend feature as one form whose integer state selects a mode: nickname entry or
 * change, the paged friend list, ID search, confirmation panels for requests, acceptance,
 * rejection and deletion, error and intro panels, and animated reward reports. Each frame,
 * runFrame calls updateLogic to read keys and advance per-state counters, then reapplies soft-key
 * labels from SOFT_KEYS. paint centres a 240 by 240 area and calls drawState, which draws the same
 * state and registers Buttons whose ids share the groups that getOption and setOption map to
 * selection and choice. Server and sharing work runs on a background Thread kept in worker and
 * given this form; while worker is non-null, drawing shows a wait indicator and input is not read.
 * Moves between modes create a new FriendForm with a target state and record and pass it to
 * switchTo, or leave through goBack.
 */
package app.friend;

import java.io.IOException;

import game.Translations;
import app.data.PlayerData;
import app.data.friend.FriendData;
import app.data.friend.FriendRecord;
import app.input.TextInput;
import core.BaseForm;
import core.MessageDialog;
import core.Metrics;
import core.ServiceManager;
import game.GameData;
import kairo.android.form.Form;
import kairo.android.input.InputEvent;
import kairo.android.input.Margins;
import kairo.android.motion.Tween;
import kairo.android.res.Resources;
import kairo.android.storage.SaveManager;
import kairo.android.ui.Graphics;
import kairo.android.ui.SpriteSheet;
import kairo.android.ui.TextBox;
import kairo.android.util.DateUtil;
import kairo.android.util.SecureInt;
import kairo.android.util.StringUtil;
import kairo.android.util.TextUtil;
import widget.Button;

/**
 * Only the state field changes what a FriendForm shows; state also picks this form's row in
 * SOFT_KEYS, whose two values index GameData.keyLabels for the left and right soft keys.
 */
public final class FriendForm extends BaseForm
{
	// soft key label indices per state
	private static final int SOFT_KEYS [][] = {
		{   0, 0},	// 0 nickname entry
		{   0, 3},	// 1 nickname change
		{  22, 3},	// 2 friend list
		{   0, 3},
		{   0, 3},
		{   0, 3},
		{   0, 3},
		{   0, 0},
		{   0, 3},
		{   0, 3},
		{   0, 3},
		{   0, 3},
		{   0, 0},
		{   0, 0},
		{   0, 0},
		{   0, 0},
		{   0, 0},
		{   0, 0},
	};

	public static final int WHITE = Graphics.rgb (255, 255, 255),
							BLACK = Graphics.rgb (0, 0, 0),
							RED = Graphics.rgb (255, 0, 0),
							GREEN = Graphics.rgb (0, 255, 0),
							BLUE = Graphics.rgb (0, 0, 255),
							SKY_BLUE = Graphics.rgb (0, 128, 255);


	/**
	 * nickname is the text buffer for whatever the state edits: the nickname in states 0 and 1,
	 * the typed friend ID in state 3, and the second part of the message in error forms built by
	 * makeError; friendId is the state-3 input with its commas removed.
	 */
	String nickname,
		   friendId;
	/**
	 * The friend or request whose name and play time states 4 to 9 and 15 display; the caller sets
	 * it on the new form before switchTo.
	 */
	public FriendRecord record;

	/**
	 * Focused item: 0 or 1 in the two-button states, 0 to 5 in the list, where 0 to 4 are rows on
	 * the current page and 5 is the button row below them.
	 */
	private int selection;
	/**
	 * Set in onEnter; the drawing and update code for every state reads it, and so does makeError.
	 */
	FriendData friendData;
	/**
	 * In state 6, the state-8 form pushed when rejecting; while it is non-null, the next update of
	 * this form resyncs with the request queue instead of reading keys.
	 */
	FriendForm nextForm;
	/**
	 * Laid-out text for the intro in state 11, built in onEnter, and for error panels in state 10,
	 * built by makeError; only those two states draw it.
	 */
	private TextBox textBox;
	/**
	 * tick advances on every update and drives looping sprite frames and button drawing;
	 * frameCount advances only in the animated states 7 and 12 to 15 and times their reveal steps.
	 */
	private int tick, frameCount;
	/**
	 * Background task thread for this form; clearWorker sets it back to null, and both drawState
	 * and updateLogic test it before anything else.
	 */
	Thread worker;
	public int state;
	/**
	 * Which bottom button is chosen in state 2 when selection is 5, 0 for the left and 1 for the
	 * right; in state 3 a nonzero value makes the next select tap share the player's own ID.
	 */
	private int choice;
	/**
	 * page is the list page in state 2, five rows each; coins is the amount state 13 shows and
	 * pays out, copied in by state 12.
	 */
	private int page, coins;
	/**
	 * One sheet loaded from friend.dat on the first onEnter and shared by every instance; it stays
	 * null if loading fails, and each later onEnter tries again.
	 */
	protected static SpriteSheet sprites;


	/**
	 * Starts in state 0; makeError uses this constructor and then sets state 10 itself.
	 */
	public FriendForm ()
	{
		super (901);
	}


	/**
	 * Opens with the first item focused; fields such as record are left for the caller to set
	 * before switchTo.
	 */
	public FriendForm (int id)
	{
		super (901);
		state = id;
		selection = 0;
	}


	private static void strokeRect (Graphics g, int x, int y, int w, int h, int color)
	{
		g.setColor (color);
		g.drawRect (x, y, w, h);
	}


	// outline in the border color, inside filled with the fill color
	private static void drawPanel (Graphics g, int x, int y, int w, int h, int border, int fill)
	{
		// The outline is drawn at w-1 by h-1 and the fill starts one pixel in at w-2 by h-2, so a
		// 216 by 128 panel at (12, 60) is filled from (13, 61) over 214 by 126.
		strokeRect (g, x, y, w - 1, h - 1, border);
		fillBox (g, x + 1, y + 1, w - 2, h - 2, fill);
	}


	// vertical gradient drawn in stripes of 4 pixels
	private static void fillGradient (Graphics g, int x, int y, int w, int h, int r1, int g1, int b1, int r2, int g2, int b2)
	{
		// An empty or negative area draws nothing.
		if (w <= 0 || h <= 0)
			return;

		// The colour moves by one step per stripe over h/4+1 steps, while only about h/4 stripes
		// are drawn, so the end colour is approached but not reached: for h = 124 there are 32
		// steps and 31 stripes, and red going from 1 to 107 moves 3.3125 per stripe and is about
		// 100 in the last one.
		final int steps = h / 4 + 1;
		double rStep = (double) (r2 - r1) / steps;
		double gStep = (double) (g2 - g1) / steps;
		double bStep = (double) (b2 - b1) / steps;

		double red = r1;
		double green = g1;
		double blue = b1;

		for (int yEnd = y + h; y < yEnd; )
		{
			// Each channel is clamped to 0..255 before the int cast, in case accumulated steps
			// overshoot.
			if (red > 255)
				red = 255;
			if (red < 0)
				red = 0;
			if (green > 255)
				green = 255;
			if (green < 0)
				green = 0;
			if (blue > 255)
				blue = 255;
			if (blue < 0)
				blue = 0;

			g.setColor (Graphics.rgb ((int) red, (int) green, (int) blue));
			int hh = 4;
			// The last stripe is cut short so nothing is painted below y+h; h = 10 gives stripes
			// of 4, 4 and 2.
			if (y + hh > yEnd)
				hh = yEnd - y;
			g.fillRect (x, y, w, hh);

			y += hh;
			green += gStep;
			blue += bStep;
			red += rStep;
		}
	}


	// draws a number centered on x with the digit sprites
	private static void drawNumber (Graphics g, long n, int x, int y)
	{
		// Needs sprites loaded; animation 17's frames are the digit glyphs, indexed by digit
		// value, and element 4 of its frame 0 rectangle is the step from one glyph to the next.
		SpriteSheet spr = sprites;

		int glyphWidth = spr.animations [17].frameRect (0, 0) [4],
			gap = 0,
			nSign = 0;
		long placeValue = 1,
			 d = 1;

		// A negative value sets the sign flag and is then drawn by its magnitude.
		if (n < 0)
			nSign = 1;

		if (n < 0)
			n *= -1;

		// Counts digits into d and raises placeValue to the top power of ten: 345 leaves d = 3 and
		// placeValue = 100, while 0 leaves d = 1 and placeValue = 1, so a single 0 is drawn.
		for (long i = n; (i = i / 10) > 0; ++d)
			placeValue *= 10;

		// Centres the whole number, sign slot included: 345 with an 8-pixel step starts 12 pixels
		// left of x.
		int xx = (int) (x - (d + nSign) * (glyphWidth + gap) / 2L);

		if (nSign == 1)
		{
			// Frame 45 serves as the minus sign only when animation 17 has more than 45 frames;
			// otherwise a "-" string is drawn with a one-pixel shadow.
			if (45 < spr.animations [17].frameCount ())
			{
				spr.animations [17].drawFrame (g, xx, y, spr.image, 45);
			}
			else
			{
				g.setColor (Graphics.rgb (255, 255, 255));
				g.drawString ("-", xx + 1, y + 1);
				g.setColor (Graphics.rgb (0, 0, 0));
				g.drawString ("-", xx, y);
			}
			xx += glyphWidth + gap;
		}

		for (int i = 0; i < d; ++i)
		{
			// Each pass draws the leading digit and drops it: 345 draws 3, keeps 45 with
			// placeValue 10, then draws 4, then 5.
			spr.animations [17].drawFrame (g, xx, y, spr.image, (int) (n / placeValue));
			n %= placeValue;
			placeValue /= 10;
			xx += glyphWidth + gap;
		}
	}


	/**
	 * Delegates to the shared data object, passing this form and tick for the button's animation;
	 * callers pass the first four values of the returned array to Button.add, in the same places
	 * where the fixed calls give x, y, width and height.
	 */
	private int [] drawButton (final Graphics g, final String text, final int x, final int y, final boolean enable, final int pad, final boolean selected)
	{
		return data.drawButton (g, text, x, y, enable, pad, selected, this, tick);
	}


	/**
	 * Once worker is null, the next drawState and updateLogic go back to the state's own branch
	 * instead of the wait display; the method returns null.
	 */
	static Thread clearWorker (FriendForm self)
	{
		self.worker = null;
		return null;
	}


	/**
	 * Works in the 240 by 240 space paint has set up; each branch both paints its state and
	 * registers that frame's Buttons through Button.add.
	 */
	private void drawState (Graphics g)
	{
		boolean showBackdrop = false;
		// The shared pointer's value 10 decides whether states 12 to 15 darken the whole screen
		// behind their panels.
		if (data.pointer != null)
		{
			showBackdrop = data.pointer.values [10] != 0;
		}

		SpriteSheet spr = sprites;

		// While a task runs, only the wait indicator is drawn, whatever the state.
		if (worker != null)
		{
			WaitIndicator.draw (g);
		}
		else if (state == 0)		// 登录前确认
		{
			// 背景
			drawPanel (g, 12, 60, 216, 128,
				Graphics.rgb (149, 149, 171),
				Graphics.rgb (204, 206, 241));

			fillGradient (g, 14, 62, 212, 124,
				1, 125, 255,
				107, 220, 255);

			g.setColor (Graphics.rgb (164, 168, 178));
			g.drawStringAligned (Translations.text ("进行游戏之前"), 120.0F, 70.0F, 2);

			// 请输入您的昵称
			g.setColor (Graphics.rgb (207, 245, 255));
			g.drawStringAligned (Translations.text ("请输入您的昵称"), 120.0F, 88.0F, 2);

			// 输入框
			drawPanel (g, 36, 107, 171, 24, Graphics.rgb (184, 184, 184), Graphics.rgb (255, 255, 255));
			g.setColorRgb (166, 167, 179);
			String placeholder = Translations.text ("点击这里");
			g.drawStringAligned (nickname != null && nickname.length () > 0 ? nickname : placeholder, 120.0F, 113.0F, 2);
			// The input box id 131072 and the OK button id 131073 both mask to the 131072 group,
			// which getOption and setOption map to selection.
			Button.add (g, 3, 36, 107, 171, 24, 131072, Margins.get ().of (5, 5, 10, 10));
			// The marker beside the box shows that it has focus.
			if (selection == 0)
				data.marker.animations [0].draw (g, 207.0F, 119.0F, data.marker.image);

			// ※之后可变更※
			g.setColor (Graphics.rgb (207, 245, 255));
			g.drawStringAligned (Translations.text ("※之后可变更※"), 120.0F, 137.0F, 2);

			// 确认按钮 OK
			g.setColor (Graphics.rgb (70, 70, 70));
			final int [] btn0 = drawButton (g, Translations.text ("OK"), 120, 163, true, 20, selection == 1);

			Button.add (g, 3,
						  btn0 [0], btn0 [1],
						  btn0 [2], btn0 [3], 131073,
						  Margins.get ().of (40, 40, 10, 20));
			sprites.animations [2].drawFrame (g, 154.0F, 169.0F, sprites.image, 0);
		}
		else if (state == 1)		// 昵称变更
		{
			// 背景
			drawPanel (g, 12, 60, 216, 128,
				Graphics.rgb (149, 149, 171),
				Graphics.rgb (204, 206, 241));

			fillGradient (g, 14, 62, 212, 124,
				1, 125, 255,
				107, 220, 255);

			// 请输入新的昵称
			g.setColor (Graphics.rgb (207, 245, 255));
			// State 1 repeats the state-0 layout, minus the top line, with a prompt for the new
			// nickname.
			g.drawStringAligned (Translations.text ("请输入新的昵称"), 120.0F, 88.0F, 2);

			// 输入框
			drawPanel (g, 36, 107, 171, 24, Graphics.rgb (184, 184, 184), Graphics.rgb (255, 255, 255));
			g.setColorRgb (166, 167, 179);
			String placeholder = Translations.text ("点击这里");
			g.drawStringAligned (nickname != null && nickname.length () > 0 ? nickname : placeholder, 120.0F, 113.0F, 2);
			Button.add (g, 3, 36, 107, 171, 24, 131072, Margins.get ().of (5, 5, 10, 10));
			if (selection == 0)
				data.marker.animations [0].draw (g, 207.0F, 119.0F, data.marker.image);

			// ※之后可变更※
			g.setColor (Graphics.rgb (207, 245, 255));
			g.drawStringAligned (Translations.text ("※之后可变更※"), 120.0F, 137.0F, 2);

			// 确认按钮 OK
			g.setColor (Graphics.rgb (70, 70, 70));
			final int [] btn0 = drawButton (g, Translations.text ("OK"), 120, 163, true, 20, selection == 1);

			Button.add (g, 3,
						  btn0 [0], btn0 [1],
						  btn0 [2], btn0 [3], 131073,
						  Margins.get ().of (40, 40, 10, 20));
			sprites.animations [2].drawFrame (g, 154.0F, 169.0F, sprites.image, 0);
		}
		else if (state == 2)			// friend list
		{
			// Rows are grouped five to a page, rounded up: maxFriends 10 gives 2 pages, 7 gives 2,
			// and 5 gives 1.
			final int NUM_PAGES = (friendData.maxFriends + 5 - 1) / 5;

			// The title is built from the decoded player name and profile time slot 1 split into
			// hours and minutes, passed as tab-separated arguments; 125 minutes shows as 2 and 5.
			final String title = Translations.format
					("<0>  <1>小时 <2>分",
					 StringUtil.decode (friendData.profile.names [0]) + "\t"
					 + friendData.profile.times [1].get () / 60 + "\t"
					 + friendData.profile.times [1].get () % 60);

			int b [];
			// With more than one page, layoutPagedPanel draws the panel with page navigation;
			// either way, the returned array supplies the positions the rest of the branch offsets
			// from.
			if (NUM_PAGES > 1)
				b = layoutPagedPanel (g, title, page, NUM_PAGES);
			else
				b = layoutPanel (g, 224, 224, title, 11, 2, 21, 4);

			int rowY = b [6] + 5,
				rightX = b [9] + 6;

			g.setColor (BLACK);
			g.drawStyledString (textStyle ("10,,+1"),
				  Translations.text ("上次启动时"),
				  rightX,
				  rowY);

			// 累计
			g.setColor (BLUE);
			g.drawStyledString (textStyle ("10,,+1"),
				  Translations.text ("累计"),
				  b [9] + 91,
				  rowY);

			int totalTime = friendData.profile.times [2].get ();
			g.drawStyledStringAligned (textStyle ("10,,+1"),
				  Translations.format ("<0>小时<1>分", totalTime / 60 + "\t" + totalTime % 60),
				  b [7] - 5,
				  rowY,
				  4);

			int textX = b [9] + 10,
				timeX = b [7] - 10,
				rowTop = b [6] + 20;

			// Every page has five slots; slots at or past maxFriends are left blank, but rowTop
			// still moves down 32 pixels for each.
			for (int r = 0; r < 5; ++r)
			{
				int i = page * 5 + r;
				if (i < friendData.maxFriends)
				{
					FriendRecord entry;
					boolean requestRow;
					// A pending request takes a list slot only while there is room for another
					// friend: with maxFriends of 5 or less it is the last slot, otherwise it is
					// slot 0 and friends shift down one. Example: maxFriends 10, three friends,
					// one request gives slot 0 for the request, slots 1 to 3 for friends 0 to 2,
					// and slots 4 to 9 empty. updateLogic repeats this mapping to decide what a
					// tap opens.
					if (friendData.requests.size () > 0
						&& friendData.friends.size () < friendData.maxFriends)
					{
						if (friendData.maxFriends <= 5)
						{
							// 请求为最后一项
							if (i == friendData.maxFriends - 1)
							{
								requestRow = true;
								entry = null;
							}
							else if (i < friendData.friends.size ())
							{
								entry = (FriendRecord) friendData.friends.elementAt (i);
								requestRow = false;
							}
							else
							{
								requestRow = false;
								entry = null;
							}
						}
						// 请求为第一项
						else if (i == 0)
						{
							requestRow = true;
							entry = null;
						}
						else if (i - 1 < friendData.friends.size ())
						{
							entry = (FriendRecord) friendData.friends.elementAt (i - 1);
							requestRow = false;
						}
						else
						{
							requestRow = false;
							entry = null;
						}
					}
					else if (i < friendData.friends.size ())
					{
						entry = (FriendRecord) friendData.friends.elementAt (i);
						requestRow = false;
					}
					else
					{
						requestRow = false;
						entry = null;
					}

					int topY = rowTop + 2,
						bottomY = rowTop + 18,
						midY = rowTop + 10;

					// A friend row shows the name and its play time; a request row adds a second
					// line and a count of further requests; an empty slot is drawn as a
					// find-friend panel with a green fill.
					if (entry != null)
					{
						drawPanel (g, b [9] + 3, rowTop, 196, 32, Graphics.rgb (31, 80, 75), Graphics.rgb (255, 255, 255));
						g.setColor (BLACK);

						g.drawStyledStringAligned (textStyle ("10,,+1"),
							  Translations.format ("<0>桑", StringUtil.decode (entry.name)),
							  textX,
							  midY,
							  1);

						g.setColor (RED);
						g.drawStyledStringAligned (textStyle ("10,,+1"),
							  Translations.format ("<0>小时<1>分",
								  entry.playTime.get () / 60 + "\t" + entry.playTime.get () % 60),
							  timeX,
							  midY,
							  4);
					}
					else if (requestRow)
					{
						drawPanel (g, b [9] + 3, rowTop, 196, 32, Graphics.rgb (31, 80, 75), Graphics.rgb (255, 255, 255));

						FriendRecord request = (FriendRecord) friendData.requests.firstElement ();
						g.setColor (BLACK);

						g.drawStyledStringAligned (textStyle ("10,,+1"),
							  Translations.format ("<0>桑", StringUtil.decode (request.name)),
							  textX,
							  topY,
							  1);

						g.drawStyledStringAligned (textStyle ("10,,+1"),
							  Translations.format ("<0>小时<1>分",
								  request.playTime.get () / 60 + "\t" + request.playTime.get () % 60),
							  timeX,
							  topY,
							  4);

						g.drawStyledStringAligned (textStyle ("10,,+1"),
							  Translations.text ("的申请。"),
							  textX,
							  bottomY,
							  1);

						// Only the first request gets a row; the rest are counted. Three pending
						// requests show 其他2件.
						if (friendData.requests.size () - 1 > 0)
						{
							g.drawStyledStringAligned (textStyle ("10,,+1"),
								  Translations.formatNumber ("其他<0>件", friendData.requests.size () - 1),
								  timeX,
								  bottomY,
								  4);
						}
					}
					else
					{
						drawPanel (g, b [9] + 3, rowTop, 196, 32, Graphics.rgb (31, 80, 75), Graphics.rgb (89, 167, 153));
						g.setColor (WHITE);

						g.drawStyledStringAligned (textStyle ("10,,+1"),
							  Translations.text ("寻找朋友"),
							  120.0F,
							  midY,
							  2);
					}

					// The marker is drawn only while isSelecting holds and this is the focused
					// row.
					if (isSelecting () && r == selection)
					{
						data.marker.animations [0].draw (g, b [9] + 3 + 196, rowTop + 14, data.marker.image);
					}

					// The row id is 0x20000 plus the slot's place on the page, 0 to 4, so it falls
					// in the selection group.
					Button.add (g, 3,
								  b [9] + 3,
								  rowTop,
								  196,
								  32,
								  0x20000 | r,
								  Margins.get ().of (5, 5, 0, 0));
				}

				rowTop += 32;
			}

			// The bottom buttons sit at one third and two thirds of the panel width, each pushed
			// 16 pixels outward.
			int btnx1 = b [9] + b [10] * 1 / 3 - 16,
				btnx2 = b [9] + b [10] * 2 / 3 + 16;

			g.setColor (BLACK);
			rowY = getRowY (b [8]);

			// A button is enabled and highlighted only when the button row has focus and choice
			// points at it; ids 131077 and 131078 mask to the selection group, where setOption in
			// state 2 turns values from 5 up into choice.
			int [] btn0 = drawButton (g, Translations.text ("朋友说明"), btnx1, rowY, selection == 5 && choice == 0, 10, selection == 5 && choice == 0);

			Button.add (g, 3,
						  btn0 [0], btn0 [1],
						  btn0 [2], btn0 [3], 131077,
						  Margins.get ().of (20, 20, 10, 10));

			int [] btn1 = drawButton (g, Translations.text ("告诉ID"), btnx2, rowY, selection == 5 && choice == 1, 10, selection == 5 && choice == 1);

			Button.add (g, 3,
						  btn1 [0], btn1 [1],
						  btn1 [2], btn1 [3], 131078,
						  Margins.get ().of (20, 20, 10, 10));
		}
		else if (state == 3)		// 搜索朋友ID
		{
			// 背景
			drawPanel (g, 12, 60, 216, 128,
				Graphics.rgb (149, 149, 171),
				Graphics.rgb (204, 206, 241));

			fillGradient (g, 14, 62, 212, 124,
				1, 125, 255,
				107, 220, 255);

			// 您的ID在这里(点击)
			g.setColor (Graphics.rgb (207, 245, 255));
			g.drawStringAligned (Translations.text ("您的ID在这里(点击)"), 120.0F, 70.0F, 2);

			drawPanel (g, 36, 85, 171, 24, Graphics.rgb (106, 106, 106), Graphics.rgb (152, 152, 152));
			g.setColor (WHITE);

			// the own id with a comma every three digits
			String id = FriendData.getPlayerId ();
			String groupedId;
			try
			{
				groupedId = "";
				for (int i = id.length () - 1; i >= 0; --i)
				{
					groupedId = id.substring (i, i + 1) + groupedId;
					if (i != 0 && ((id.length () - 1 - i) % 3) == 2)
						groupedId = "," + groupedId;
				}
			}
			catch (Exception e)
			{
				groupedId = "";
			}
			g.drawStringAligned (groupedId, 120.0F, 92.0F, 2);
			// Id 65536001 masks to the 65536000 group, which setOption stores into choice;
			// updateLogic in state 3 treats a nonzero choice as a request to share the ID.
			Button.add (g, 3, 36, 85, 171, 24, 65536001, Margins.get ().of (40, 40, 10, 10));

			// 搜索从这里
			g.setColor (Graphics.rgb (207, 245, 255));
			g.drawStringAligned (Translations.text ("搜索从这里"), 120.0F, 116.0F, 2);

			// 输入框
			drawPanel (g, 36, 131, 171, 24, Graphics.rgb (184, 184, 184), Graphics.rgb (255, 255, 255));
			g.setColorRgb (166, 167, 179);
			String placeholder = Translations.text ("在这里输入");
			// In this state nickname holds the friend ID being typed.
			g.drawStringAligned (nickname != null && nickname.length () > 0 ? nickname : placeholder, 120.0F, 137.0F, 2);
			Button.add (g, 3, 36, 131, 171, 24, 131072, Margins.get ().of (5, 5, 20, 5));
			// The marker appears only while this form is the current scene, so it is hidden when
			// another form is on top.
			if (sceneManager.current () == this && selection == 0)
				data.marker.animations [0].draw (g, 207.0F, 143.0F, data.marker.image);

			// 搜索 按钮
			g.setColor (Graphics.rgb (70, 70, 70));
			final int [] btn0 = drawButton (g, Translations.text ("搜索"), 120, 163, true, 10, selection == 1);

			Button.add (g, 3,
						  btn0 [0], btn0 [1],
						  btn0 [2], btn0 [3], 131073,
						  Margins.get ().of (40, 40, 10, 20));
		}
		else if (state == 4)		// 申请
		{
			// States 4, 6 and 8 share this layout: the record's name and play time, a note, and
			// two buttons with ids 131072 for selection 0 and 131073 for selection 1.
			int [] b = layoutPanel (g, 212, 118, Translations.text ("确认"), 5, 6, 7, 4);
			int iconY = b [6] + 13;
			spr.animations [3].drawFrame (g, b [9] + 13, iconY, spr.image, 0);
			spr.animations [3].drawFrame (g, b [7] - 34, iconY, spr.image, 0);

			g.setColor (BLACK);
			g.drawStringAligned (TextUtil.format (Translations.text ("<0>桑"),
					  StringUtil.decode (record.name)),
				  120.0F,
				  b [6] + 11,
				  2);

			// 游戏 ＜00＞小时＜00＞分
			g.drawStringAligned (TextUtil.format (Translations.text ("游戏 <0>小时<1>分"),
					  record.playTime.get () / 60 + "\t" + record.playTime.get () % 60),
				  120.0F,
				  b [6] + 27,
				  2);

			g.setColor (Graphics.rgb (181, 181, 186));

			g.drawStringAligned (Translations.text ("在同意之前需要等待"),
				  120.0F,
				  b [6] + 46,
				  2);

			int btnx1 = b [9] + b [10] * 1 / 3 - 16,
				btnx2 = b [9] + b [10] * 2 / 3 + 16;

			g.setColor (BLACK);
			int rowY = b [8] - 19;
			int [] btnY = drawButton (g, Translations.text ("申请"), btnx1, rowY, selection == 0, 10, selection == 0);

			Button.add (g, 3,
						  btnY [0], btnY [1],
						  btnY [2], btnY [3], 131072,
						  Margins.get ().of (20, 20, 10, 10));

			int [] btnN = drawButton (g, Translations.text ("停止"), btnx2, rowY, selection == 1, 10, selection == 1);

			Button.add (g, 3,
						  btnN [0], btnN [1],
						  btnN [2], btnN [3], 131073,
						  Margins.get ().of (20, 20, 10, 10));
		}
		else if (state == 5)		// 报告
		{
			// The report shown after a request: the name and a message in two text styles, then
			// buttons to notify the friend or close.
			int [] b = layoutPanel (g, 232, 118, Translations.text ("报告"), 4, 6, 7, 4);

			g.setColor (BLACK);

			String name = Translations.format ("<0>桑", StringUtil.decode (record.name));

			g.drawStyledStringAligned (textStyle (",,+16"), name, 120.0F, b [6] + 11, 2);
			g.drawStyledStringAligned (textStyle (",,-16"), Translations.text ("申请了。"), 120.0F, b [6] + 27, 2);

			g.setColor (Graphics.rgb (181, 181, 186));

			g.drawStringAligned (Translations.text ("在同意之前请等待"), 120.0F, b [6] + 46, 2);

			int btnx1 = b [9] + b [10] * 1 / 3 - 8,
				btnx2 = b [9] + b [10] * 2 / 3 + 24;

			g.setColor (BLACK);
			int rowY = b [8] - 19;
			int [] btn = drawButton (g, Translations.text ("通知朋友"), btnx1, rowY, selection == 0, 10, selection == 0);

			Button.add (g, 3,
						  btn [0],
						  btn [1],
						  btn [2],
						  btn [3],
						  131072,
						  Margins.get ().of (20, 20, 10, 10));

			int [] btnN = drawButton (g, Translations.text ("关闭"), btnx2, rowY, selection == 1, 10, selection == 1);

			Button.add (g, 3,
						  btnN [0],
						  btnN [1],
						  btnN [2],
						  btnN [3],
						  131073,
						  Margins.get ().of (20, 20, 10, 10));
		}
		else if (state == 6)		// 同意申请
		{
			int [] b = layoutPanel (g, 212, 118, Translations.text ("确认"), 5, 6, 7, 4);
			int iconY = b [6] + 13;
			spr.animations [3].drawFrame (g, b [9] + 13, iconY, spr.image, 0);
			spr.animations [3].drawFrame (g, b [7] - 34, iconY, spr.image, 0);

			g.setColor (BLACK);
			g.drawStringAligned (TextUtil.format (Translations.text ("<0>桑"),
					  StringUtil.decode (record.name)),
				  120.0F,
				  b [6] + 11,
				  2);

			// 游戏 ＜00＞小时＜00＞分
			g.drawStringAligned (TextUtil.format (Translations.text ("游戏 <0>小时<1>分"),
					  record.playTime.get () / 60 + "\t" + record.playTime.get () % 60),
				  120.0F,
				  b [6] + 27,
				  2);

			g.setColor (Graphics.rgb (181, 181, 186));

			g.drawStringAligned (Translations.text ("反映之前需要等待"),
				  120.0F,
				  b [6] + 46,
				  2);

			int okx = b [9] + b [10] * 1 / 3 - 16,
				ngx = b [9] + b [10] * 2 / 3 + 16;

			g.setColor (BLACK);
			int rowY = b [8] - 19;
			int [] okButton = drawButton (g, Translations.text ("同意"), okx, rowY, selection == 0, 10, selection == 0);

			Button.add (g, 3,
						  okButton [0], okButton [1],
						  okButton [2], okButton [3], 131072,
						  Margins.get ().of (20, 20, 10, 10));

			int [] ngButton = drawButton (g, Translations.text ("拒绝"), ngx, rowY, selection == 1, 10, selection == 1);

			Button.add (g, 3,
						  ngButton [0], ngButton [1],
						  ngButton [2], ngButton [3], 131073,
						  Margins.get ().of (20, 20, 10, 10));
		}
		else if (state == 7)		// 同意朋友
		{
			// The character animation holds frame 0 until frameCount reaches 30 and then cycles;
			// the star shows frames 0 to 3 while frameCount runs from 30 to 45, one frame per four
			// counts, and sound 31 plays at count 30.
			int [] b = layoutPanel (g, 212, 132, Translations.text ("同意朋友"), 5, 6, 21, 4);

			spr.animations [5].drawFrame (g, b [9] + 4, b [6] + 6, spr.image, 0);

			int CX = b [9] + 46,
				CY = b [6] + 70,
				currentFrame = frameCount >= 30 ? frameCount : 0;
			int frames = spr.animations [7].frameCount ();
			spr.animations [7].drawFrame (g, CX, CY, spr.image, currentFrame % frames);

			// Star effect
			int X = b [9] + 46,
				Y = b [6] + 15;
			if (frameCount >= 30 && frameCount < 46)
			{
				int w = (frameCount - 30) / 4;
				spr.animations [4].drawFrame (g, X, Y + 8, spr.image, w);
				if (frameCount == 30)
					data.playSound (31);
			}

			spr.animations [3].drawFrame (g, b [9] + 94, b [6] + 13, spr.image, 0);

			g.setColor (SKY_BLUE);

			g.drawStringAligned (Translations.text ("增加朋友"),
				  b [9] + 124,
				  b [6] + 19,
				  1);

			int rowY = b [6] + 41;
			// the text is revealed downwards as the frames advance
			g.setClip (0.0F, rowY, 240.0F, frameCount > 240 - rowY ? 240 - rowY : frameCount);

			TextBox.drawBox (g,

				TextUtil.format (Translations.text ("同意了<co=0070FF><0>桑</co><br>的申请。"), StringUtil.decode (record.name)),

				b [9] + 102, rowY, 100.0F, 30.0F, BLACK, 4,

				isAccepted () ? 1 : 2);

			g.resetClip ();

			// The close marker appears from frameCount 24, the count from which updateLogic
			// accepts closing this state.
			if (frameCount >= 24)
				data.marker.animations [8].draw (g, b [1] - 8, b [2] - 8,
									  data.marker.image);

			g.setColor (BLACK);
			g.drawStringAligned (Translations.text ("进行游戏说不定会有奖励"), 120.0F, getRowY (b [8]), 2);

			Button.setTapMode (2);
		}
		else if (state == 8)		// 拒绝/删除
		{
			int [] b = layoutPanel (g, 212, 118, Translations.text ("确认"), 5, 6, 7, 4);
			int iconY = b [6] + 13;
			spr.animations [3].drawFrame (g, b [9] + 13, iconY, spr.image, 0);
			spr.animations [3].drawFrame (g, b [7] - 34, iconY, spr.image, 0);

			g.setColor (BLACK);
			g.drawStringAligned (TextUtil.format (Translations.text ("<0>桑"),
					  StringUtil.decode (record.name)),
				  120.0F,
				  b [6] + 11,
				  2);

			// 游戏 ＜00＞小时＜00＞分
			g.drawStringAligned (TextUtil.format (Translations.text ("游戏 <0>小时<1>分"),
					  record.playTime.get () / 60 + "\t" + record.playTime.get () % 60),
				  120.0F,
				  b [6] + 27,
				  2);

			g.setColor (Graphics.rgb (181, 181, 186));

			g.drawStringAligned (Translations.text ("※不会通知对方※"),
				  120.0F,
				  b [6] + 46,
				  2);

			int btnx1 = b [9] + b [10] * 1 / 3 - 16,
				btnx2 = b [9] + b [10] * 2 / 3 + 16;

			g.setColor (BLACK);
			int rowY = b [8] - 19;
			String s = Translations.text ("拒绝");
			// Status 3 turns the first button into delete instead of reject; updateLogic in state
			// 8 splits the same way, opening state 9 for status 3 and running FriendBlockTask
			// otherwise.
			int [] btnY = drawButton (g, record.status.get () == 3 ? Translations.text ("删除") : s, btnx1, rowY, selection == 0, 10, selection == 0);

			Button.add (g, 3,
						  btnY [0], btnY [1],
						  btnY [2], btnY [3], 131072,
						  Margins.get ().of (20, 20, 10, 10));

			int [] btnN = drawButton (g, Translations.text ("返回"), btnx2, rowY, selection == 1, 10, selection == 1);

			Button.add (g, 3,
						  btnN [0], btnN [1],
						  btnN [2], btnN [3], 131073,
						  Margins.get ().of (20, 20, 10, 10));
		}
		else if (state == 9)		// 删除
		{
			int [] b = layoutPanel (g, 212, 118, Translations.text ("确认"), 5, 6, 7, 4);
			int iconY = b [6] + 13;
			spr.animations [3].drawFrame (g, b [9] + 13, iconY, spr.image, 0);
			spr.animations [3].drawFrame (g, b [7] - 34, iconY, spr.image, 0);

			g.setColor (BLACK);
			TextBox.drawBox (g,
				  TextUtil.format (Translations.text ("是否删除\n<0>桑?"),
						  StringUtil.decode (record.name)),
				  30.0F,
				  b [6] + 11,
				  180.0F,
				  28.0F,
				  Graphics.rgb (55, 55, 55),
				  4,
				  34);

			g.setColor (Graphics.rgb (181, 181, 186));

			g.drawStringAligned (Translations.text ("※不会通知对方※"),
				  120.0F,
				  b [6] + 46,
				  2);

			int btnx1 = b [9] + b [10] * 1 / 3 - 16,
				btnx2 = b [9] + b [10] * 2 / 3 + 16;

			g.setColor (BLACK);
			int rowY = b [8] - 19;
			int [] btnY = drawButton (g, Translations.text ("删除"), btnx1, rowY, selection == 0, 10, selection == 0);

			Button.add (g, 3,
						  btnY [0], btnY [1],
						  btnY [2], btnY [3], 131072,
						  Margins.get ().of (20, 20, 10, 10));

			int [] btnN = drawButton (g, Translations.text ("返回"), btnx2, rowY, selection == 1, 10, selection == 1);

			Button.add (g, 3,
						  btnN [0], btnN [1],
						  btnN [2], btnN [3], 131073,
						  Margins.get ().of (20, 20, 10, 10));
		}
		else if (state == 10)		// 错误
		{
			// Shows the first part of an error message, which makeError laid out in textBox.
			int [] b = layoutPanel (g, 212, 102, Translations.text ("报告"), 8, 28, 8, 4);
			int iconY = b [6] + 13;
			spr.animations [3].drawFrame (g, b [9] + 13 - 10, iconY, spr.image, 0);
			spr.animations [3].drawFrame (g, b [7] - 34 + 10, iconY, spr.image, 0);

			g.setColor (BLACK);
			textBox.draw (g, b [9] + 34, b [6] + 8);

			data.marker.animations [8].draw (g, b [1] - 11, b [2] - 11, data.marker.image);

			Button.setTapMode (2);
		}
		else if (state == 11)		// 关于朋友
		{
			// The intro's close button is drawn but not added as a Button; Button.addScreen
			// registers a screen-wide area instead.
			int [] b = layoutPanel (g, 224, 173, Translations.text ("关于朋友"), 10, 5, 25, 4);
			textBox.draw (g, b [9], b [6]);
			spr.animations [11].drawFrame (g, b [9] + 17, b [8] - 5, spr.image, tick % spr.animations [11].frameCount ());
			spr.animations [8].drawFrame (g, b [7] - 17, b [8] - 5, spr.image, tick % spr.animations [8].frameCount ());

			int rowY = getRowY (b [8]);

			drawButton (g, Translations.text ("关闭"), 120, rowY, true, 10, true);

			Button.addScreen (Margins.preset (2));
		}
		else if (state == 12)
		{
			if (showBackdrop)
			{
				// The dark rectangle is drawn from origin (0, 0) over the full Metrics size and
				// the previous origin is then restored, so it also covers the area outside the
				// centred square.
				g.setBlendMode (1, 48, 207);

				g.setColor (Graphics.rgb (0, 0, 0));
				final int cx = g.getTranslateX (),
						  cy = g.getTranslateY ();
				g.setOrigin (0, 0);
				g.fillRect (0.0F, 0.0F, Metrics.width, Metrics.height);
				g.setOrigin (cx, cy);

				g.setBlendMode (0, 255, 0);
			}

			// The horizontal origin returns to 0 so the band spans the real screen width.
			g.setOrigin (0, g.getTranslateY ());

			int centerY = (240 - g.getTranslateY ()) / 2;
			int bandWidth = Metrics.width;
			// The band grows by (width-60)/4 per frame until that would pass the screen width:
			// with a width of 240 it grows 45 per frame to 225 at frame 5, and is the full 240
			// from frame 6. Its height grows 13 per frame and is capped at 66 from frame 6.
			int grown = frameCount * ((bandWidth - 60) / 4);
			if (grown <= bandWidth)
				bandWidth = grown;

			int bandHeight = frameCount * 13;
			if (bandHeight > 66)
				bandHeight = 66;

			int y = centerY - bandHeight / 2;
			g.setBlendMode (1, 192, 63);
			drawBand (g, y, bandWidth, bandHeight,
				Graphics.rgb (241, 178, 50),
				Graphics.rgb (234, 215, 12),
				Graphics.rgb (246, 222, 12));
			g.setBlendMode (0, 255, 0);

			int x;
			if (frameCount >= 8)
			{
				// From frame 8 the label box x comes from Tween.ease between -153 and the x that
				// centres a 153-wide box, driven by the frames counted since 8.
				x = Tween.ease (-153, (Metrics.width - 153) / 2, 8, frameCount - 8, 80);
				y = centerY - 39;
				drawLabelBox (g, x, y,
							Graphics.rgb (255, 210, 25),
							Graphics.rgb (255, 224, 72),
							Graphics.rgb (255, 250, 226));

				g.setColor (BLACK);
				String s = Translations.format ("朋友奖励(<0>每分)", String.valueOf (friendData.rewardPerMinute));
				g.drawStyledStringAligned (textStyle ("10,,+1"),
					  s,
					  x + 76,
					  y + 3,
					  2);
			}
			else
			{
				x = 0;
			}

			if (frameCount >= 16)
			{
				// From frame 16 the reward panel replaces x and y with its own position; the
				// buttons drawn from frame 24 rely on this, since by then x and y are always the
				// panel's.
				x = Tween.ease (-204, (Metrics.width - 204) / 2, 8, frameCount - 16, 80);

				y = centerY - 16;

				drawPanel (g, x, y, 204, 54,
					Graphics.rgb (7, 56, 158),
					Graphics.rgb (206, 217, 152));

				fillGradient (g, x + 2, y + 2, 200, 50,
					 114,
					 142,
					 176,
					 80,
					 86,
					 155);

				g.setClip (x + 2, y + 2, 200.0F, 50.0F);

				// Before frame 24 animations 11 and 8 play; after that 15 and 12 play from their
				// frame 0. The modulus counts come from animations 9 and 13.
				if (frameCount < 24)
				{
					int frames = spr.animations [9].frameCount ();
					spr.animations [11].drawFrame (g, x + 16, y + 57, spr.image, frameCount % frames);
					spr.animations [8].drawFrame (g, x + 190, y + 57, spr.image, frameCount % frames);
				}
				else
				{
					int frames = spr.animations [13].frameCount ();
					spr.animations [15].drawFrame (g, x + 16, y + 57, spr.image, (frameCount - 24) % frames);
					spr.animations [12].drawFrame (g, x + 190, y + 57, spr.image, (frameCount - 24) % frames);
				}

				g.resetClip ();

				g.setColor (WHITE);

				final String friendTime = Translations.format ("从朋友 获得<co=254,233,1><0></co>小时<co=254,233,1><1></co>分 ",
						friendData.profile.times [3].get () / 60 + "\t" + friendData.profile.times [3].get () % 60);
				TextBox.drawStyled (textStyle ("10,,+1"),
					  g,
					  friendTime,
					  x + 102,
					  y + 5,
					  WHITE);

				spr.drawIcon (g, x + 59, y + 9 + 9, 16);
				// The pending reward is drawn, and the maximum note is added once it has reached
				// rewardCap.
				int reward = friendData.pendingReward ();
				data.drawValue (g, 17, "", reward, "", x + 80 + 7, y + 12 + 9, 0, 2);
				spr.animations [18].drawFrame (g, x + 98, y + 11 + 9, spr.image, 0);

				g.setColor (WHITE);
				if (friendData.pendingReward () >= friendData.rewardCap)
				{
					g.drawStyledStringAligned (textStyle ("10,,+1"), Translations.text ("(最大)"), x + 133, y + 12 + 9, 1);
				}
			}

			if (frameCount >= 24)
			{
				g.setColor (WHITE);

				int [] btn = drawButton (g, Translations.text ("接受"), x + 67, y + 37, selection == 0, 10, selection == 0);

				Button.add (g, 3,
							  btn [0],
							  btn [1],
							  btn [2],
							  btn [3],
							  131072,
							  Margins.get ().of (20, 10, 15, 15));

				int [] btn1 = drawButton (g, Translations.text ("下次再说"), x + 139, y + 37, selection == 1, 10, selection == 1);
				Button.add (g, 3,
							  btn1 [0],
							  btn1 [1],
							  btn1 [2],
							  btn1 [3],
							  131073,
							  Margins.get ().of (10, 20, 15, 15));
			}
		}
		else if (state == 13)
		{
			if (showBackdrop)
			{
				g.setBlendMode (1, 48, 207);

				g.setColor (Graphics.rgb (0, 0, 0));
				final int cx = g.getTranslateX (),
						  cy = g.getTranslateY ();
				g.setOrigin (0, 0);
				g.fillRect (0.0F, 0.0F, Metrics.width, Metrics.height);
				g.setOrigin (cx, cy);

				g.setBlendMode (0, 255, 0);
			}

			// Shares its layout with state 15; coins holds the amount state 12 copied in when the
			// reward was accepted.
			int [] b = layoutPanel (g, 214, 118, Translations.text ("报告"), 6, 4, 7, 4);
			spr.animations [5].drawFrame (g, b [9] + 4, b [6] + 6, spr.image, 0);

			int CX = b [9] + 46,
				CY = b [6] + 70,
				currentFrame = frameCount >= 30 ? frameCount : 0;
			int frames = spr.animations [7].frameCount ();
			spr.animations [7].drawFrame (g, CX, CY, spr.image, currentFrame % frames);

			int X = b [9] + 14,
				Y = b [6] + 15;
			spr.drawIcon (g, X, Y, 16);
			drawNumber (g, coins, X + 21 + 7, Y + 3);
			spr.animations [18].drawFrame (g, X + 39, Y + 3, spr.image, 0);

			// Star effect
			if (frameCount >= 30 && frameCount < 46)
			{
				int w = (frameCount - 30) / 4;
				spr.animations [4].drawFrame (g, X + 8, Y + 8, spr.image, w);
				if (frameCount == 30)
					data.playSound (31);
			}

			spr.animations [3].drawFrame (g, b [9] + 94, b [6] + 13, spr.image, 0);

			g.setColor (SKY_BLUE);

			g.drawStyledStringAligned (textStyle ("10,,+1"),
				  Translations.text ("朋友奖励GET"),
				  b [9] + 120,
				  b [6] + 19,
				  1);

			int rowY = b [6] + 41;
			// the text is revealed downwards as the frames advance
			g.setClip (0.0F, rowY, 240.0F, frameCount > 240 - rowY ? 240 - rowY : frameCount);

			TextBox.drawBox (g,

				TextUtil.format (Translations.text ("得到了<co=0070FF>硬币<0>枚</co><br>。"), String.valueOf (coins)),

				b [9] + 88, rowY, 120.0F, 30.0F, BLACK, 4, 2);

			g.resetClip ();

			// The close marker appears from frameCount 50, the count from which updateLogic
			// accepts closing states 13 and 15.
			if (frameCount >= 50)
				data.marker.animations [8].draw (g, b [1] - 17, b [2] - 14,
									  data.marker.image);

			Button.setTapMode (2);
		}
		else if (state == 14)
		{
			if (showBackdrop)
			{
				g.setBlendMode (1, 48, 207);

				g.setColor (Graphics.rgb (0, 0, 0));
				final int cx = g.getTranslateX (),
						  cy = g.getTranslateY ();
				g.setOrigin (0, 0);
				g.fillRect (0.0F, 0.0F, Metrics.width, Metrics.height);
				g.setOrigin (cx, cy);

				g.setBlendMode (0, 255, 0);
			}

			g.setOrigin (0, g.getTranslateY ());

			int centerY = (240 - g.getTranslateY ()) / 2;
			int bandWidth = Metrics.width;
			int grown = frameCount * ((bandWidth - 60) / 4);
			if (grown <= bandWidth)
				bandWidth = grown;

			int bandHeight = frameCount * 13;
			if (bandHeight > 66)
				bandHeight = 66;

			int y = centerY - bandHeight / 2;
			g.setBlendMode (1, 192, 63);
			drawBand (g, y, bandWidth, bandHeight,
				Graphics.rgb (241, 178, 50),
				Graphics.rgb (234, 215, 12),
				Graphics.rgb (246, 222, 12));
			g.setBlendMode (0, 255, 0);

			int x;
			if (frameCount >= 8)
			{
				x = Tween.ease (-153, (Metrics.width - 153) / 2, 8, frameCount - 8, 80);
				y = centerY - 39;
				drawLabelBox (g, x, y,
							Graphics.rgb (255, 210, 25),
							Graphics.rgb (255, 224, 72),
							Graphics.rgb (255, 250, 226));

				g.setColor (BLACK);
				g.drawStringAligned (Translations.text ("朋友奖励"), x + 76, y + 3, 2);
			}
			else
			{
				x = 0;
			}

			if (frameCount >= 16)
			{
				x = Tween.ease (-204, (Metrics.width - 204) / 2, 8, frameCount - 16, 80);

				y = centerY - 16;

				drawPanel (g, x, y, 204, 54,
					Graphics.rgb (7, 56, 158),
					Graphics.rgb (206, 217, 152));

				fillGradient (g, x + 2, y + 2, 200, 50,
					 114,
					 142,
					 176,
					 80,
					 86,
					 155);

				g.setClip (x + 2, y + 2, 200.0F, 50.0F);

				if (frameCount < 24)
				{
					int frames = spr.animations [9].frameCount ();
					spr.animations [11].drawFrame (g, x + 16, y + 57, spr.image, frameCount % frames);
					spr.animations [8].drawFrame (g, x + 190, y + 57, spr.image, frameCount % frames);
				}
				else
				{
					int frames = spr.animations [13].frameCount ();
					spr.animations [15].drawFrame (g, x + 16, y + 57, spr.image, (frameCount - 24) % frames);
					spr.animations [12].drawFrame (g, x + 190, y + 57, spr.image, (frameCount - 24) % frames);
				}

				g.resetClip ();

				g.setColor (WHITE);

				TextBox.drawAt (g,
					  Translations.format ("朋友增加了<co=254,233,1><0>人</co>!", String.valueOf (friendData.newFriends.size ())),
					  x + 102,
					  y + 5,
					  WHITE,
					  2);

				spr.drawIcon (g, x + 59, y + 9 + 9, 16);
				// The total is rewardPerFriend times the number of new friends: 3 new friends at
				// 50 each shows 150.
				drawNumber (g, friendData.rewardPerFriend * friendData.newFriends.size (), x + 80 + 7, y + 12 + 9);
				spr.animations [18].drawFrame (g, x + 98, y + 11 + 9, spr.image, 0);
			}

			if (frameCount >= 24)
			{
				g.setColor (WHITE);

				int [] btn = drawButton (g, Translations.text ("接受"), x + 67, y + 37, selection == 0, 10, selection == 0);

				Button.add (g, 3,
							  btn [0],
							  btn [1],
							  btn [2],
							  btn [3],
							  131072,
							  Margins.get ().of (20, 10, 15, 15));

				int [] btn1 = drawButton (g, Translations.text ("下次再说"), x + 139, y + 37, selection == 1, 10, selection == 1);
				Button.add (g, 3,
							  btn1 [0],
							  btn1 [1],
							  btn1 [2],
							  btn1 [3],
							  131073,
							  Margins.get ().of (10, 20, 15, 15));
			}
		}
		else if (state == 15)
		{
			if (showBackdrop)
			{
				g.setBlendMode (1, 48, 207);

				g.setColor (Graphics.rgb (0, 0, 0));
				final int cx = g.getTranslateX (),
						  cy = g.getTranslateY ();
				g.setOrigin (0, 0);
				g.fillRect (0.0F, 0.0F, Metrics.width, Metrics.height);
				g.setOrigin (cx, cy);

				g.setBlendMode (0, 255, 0);
			}

			int [] b = layoutPanel (g, 214, 118, Translations.text ("报告"), 6, 4, 7, 4);
			spr.animations [5].drawFrame (g, b [9] + 4, b [6] + 6, spr.image, 0);

			int CX = b [9] + 46,
				CY = b [6] + 70,
				currentFrame = frameCount >= 30 ? frameCount : 0;
			int frames = spr.animations [7].frameCount ();
			spr.animations [7].drawFrame (g, CX, CY, spr.image, currentFrame % frames);

			int X = b [9] + 14,
				Y = b [6] + 15;
			spr.drawIcon (g, X, Y, 16);
			// State 15 reports the reward for a single friend, the one in record.
			drawNumber (g, friendData.rewardPerFriend, X + 21 + 7, Y + 3);
			spr.animations [18].drawFrame (g, X + 39, Y + 3, spr.image, 0);

			// Star effect
			if (frameCount >= 30 && frameCount < 46)
			{
				int w = (frameCount - 30) / 4;
				spr.animations [4].drawFrame (g, X + 8, Y + 8, spr.image, w);
				if (frameCount == 30)
					data.playSound (31);
			}

			spr.animations [3].drawFrame (g, b [9] + 94, b [6] + 13, spr.image, 0);

			g.setColor (SKY_BLUE);

			g.drawStyledStringAligned (textStyle ("10,,+1"),
				  Translations.text ("朋友奖励GET"),
				  b [9] + 120,
				  b [6] + 19,
				  1);

			int rowY = b [6] + 41;
			// the text is revealed downwards as the frames advance
			g.setClip (0.0F, rowY, 240.0F, frameCount > 240 - rowY ? 240 - rowY : frameCount);

			TextBox.drawBox (g,

				TextUtil.format (Translations.text ("与<co=0,128,255><0></co>桑<br>成为了朋友!"), StringUtil.decode (record.name)),

				b [9] + 88, rowY, 120.0F, 30.0F, BLACK, 4,

				isAccepted () ? 1 : 2);

			g.resetClip ();

			if (frameCount >= 50)
				data.marker.animations [8].draw (g, b [1] - 17, b [2] - 14,
									  data.marker.image);

			Button.setTapMode (2);
		}
	}


	private static void fillBox (Graphics g, int x, int y, int w, int h, int color)
	{
		g.setColor (color);
		g.fillRect (x, y, w, h);
	}


	// horizontal band of height h at y, edges and core in their own colors
	private static void drawBand (Graphics g, int y, int w, int h, int outer, int edge, int inner)
	{
		// The layers run from the outside in: 5 pixels outer, 1 edge, a core of h-12, then edge
		// and outer mirrored at the bottom. With h = 66 they are outer y..y+4, edge y+5, core
		// y+6..y+59, edge y+60 and outer y+61..y+65; a band 5 pixels or thinner draws nothing.
		if (h > 5)
			fillBox (g, 0, y, w, 5, outer);

		if (h > 6)
			fillBox (g, 0, y + 5, w, 1, edge);

		if (h > 12)
			fillBox (g, 0, y + 6, w, h - 12, inner);

		if (h > 6)
			fillBox (g, 0, y + h - 6, w, 1, edge);

		if (h > 5)
			fillBox (g, 0, y + h - 5, w, 5, outer);
	}


	private void setSoftKeyLabels (int left, int right)
	{
		// Takes two SOFT_KEYS values and shows the matching GameData.keyLabels strings.
		setSoftKeys (GameData.keyLabels [left], GameData.keyLabels [right]);
	}


	private static void drawLabelBox (Graphics g, int x, int y, int outer, int inner, int fill)
	{
		// Fixed size: an outline of 152 by 18, a second outline one pixel in, and a fill two
		// pixels in.
		strokeRect (g, x, y, 152, 18, outer);
		strokeRect (g, x + 1, y + 1, 150, 16, inner);
		fillBox (g, x + 2, y + 2, 149, 15, fill);
	}


	/**
	 * runFrame calls this once per frame; it returns what switchTo or goBack returned when the
	 * state leaves, and true otherwise. Early returns skip the rest of a branch.
	 */
	private boolean updateLogic ()
		throws InterruptedException
	{
		boolean result = true;
		super.runFrame ();
		ServiceManager.update ();

		// The wrap keeps tick non-negative, so tick modulo a frame count is always a valid frame
		// index.
		tick = (tick + 1) % Integer.MAX_VALUE;

		data.marker.animations [0].update ();
		data.marker.animations [1].update ();

		// While a task runs, no keys are read; only the scene manager advances.
		if (worker != null)
		{
			sceneManager.update ();
		}
		else if (state == 0)
		{
			// Two-item moves wrap, and adding 2 first keeps the result positive: 0 moves back to
			// 1, not -1.
			if (keyInput.isPressed (131072))
				selection = (selection - 1 + 2) % 2;

			if (keyInput.isPressed (524288))
				selection = (selection + 1) % 2;

			if (keyInput.isTapped (1048576))
			{
				if (selection == 0)
				{
					// The soft keys are blanked and key state reset before the modal TextInput;
					// the finally block restores this state's labels and updates the scene even if
					// show throws. A null or empty result keeps the old nickname.
					setSoftKeys ("", "");
					keyInput.reset ();
					try
					{
						TextInput ti = new TextInput (Translations.text ("昵称"), nickname);
						ti.setPrompt (Translations.text ("昵称 ").trim ());
						String r = ti.show (keyInput);
						if (r != null && r.length () > 0)
							nickname = r;
					}
					finally
					{
						setSoftKeyLabels (SOFT_KEYS [state][0], SOFT_KEYS [state][1]);
						sceneManager.update ();
					}
				}
				else if (selection == 1)
				{
					// The checks run in order: empty, whitespace only, then characters
					// FriendData.isValidName rejects; each failure switches to a notice and leaves
					// this form as it was.
					if (nickname.length () == 0)
					{
						return switchTo (MessageDialog.notice (Translations.text ("请输入昵称")));
					}

					if (nickname.trim ().length () == 0)
					{
						return switchTo (MessageDialog.notice (Translations.text ("请输入空格以外的文字")));
					}

					// 对该玩家的昵称进行合法性校验
					if (! FriendData.isValidName (nickname))
					{
						return switchTo (MessageDialog.notice (Translations.text ("有无法显示的文字")));
					}

					// The task runs in the background and result stays true, so the form stays and
					// shows the wait indicator until worker is cleared.
					worker = new Thread (new NicknameSubmitTask (this));
					worker.start ();
					return result;
				}
			}

			if (GameData.pressed (3))
				result = goBack ();
		}
		else if (state == 1)
		{
			// update menu
			if (keyInput.isPressed (131072))
				selection = (selection - 1 + 2) % 2;

			if (keyInput.isPressed (524288))
				selection = (selection + 1) % 2;

			if (keyInput.isTapped (1048576))
			{
				if (selection == 0)
				{
					setSoftKeys ("", "");
					keyInput.reset ();
					try
					{
						TextInput ti = new TextInput (Translations.text ("昵称"), nickname);
						ti.setPrompt (Translations.text ("昵称 ").trim ());
						String r = ti.show (keyInput);
						if (r != null && r.length () > 0)
							nickname = r;
					}
					finally
					{
						setSoftKeyLabels (SOFT_KEYS [state][0], SOFT_KEYS [state][1]);
						sceneManager.update ();
					}
				}
				else if (selection == 1)
				{
					if (nickname.length () == 0)
					{
						return switchTo (MessageDialog.notice (Translations.text ("请输入昵称")));
					}

					if (nickname.trim ().length () == 0)
					{
						return switchTo (MessageDialog.notice (Translations.text ("请输入空格以外的文字")));
					}

					// 对该玩家的昵称进行合法性校验
					if (! FriendData.isValidName (nickname))
					{
						return switchTo (MessageDialog.notice (Translations.text ("有无法显示的文字")));
					}

					// Submitting the current profile name unchanged leaves without starting a
					// task.
					if (nickname.equals (StringUtil.decode (friendData.profile.names [0])))
						return goBack ();

					worker = new Thread (new NicknameChangeTask (this));
					worker.start ();
					return result;
				}
			}

			if (GameData.pressed (3))
				result = goBack ();
		}
		else if (state == 2)
		{
			// Moving back wraps through six places; landing on a row past maxFriends on this page
			// snaps to the last real row. With maxFriends 7 on page 1, moving back from 5 gives 4,
			// which is slot 9, so it snaps to 1.
			if (keyInput.isTapped (131072))
			{
				selection = (selection - 1 + 6) % 6;
				if (selection < 5 &&
					page * 5 + selection >= friendData.maxFriends)
					selection = (friendData.maxFriends - 1) % 5;
			}


			// Moving forward past the last real row jumps to the button row: with maxFriends 7 on
			// page 1, forward from 1 gives 2, which is slot 7, so selection becomes 5.
			if (keyInput.isTapped (524288))
			{
				selection = (selection + 1 + 6) % 6;
				if (selection < 5 &&
					page * 5 + selection >= friendData.maxFriends)
					selection = 5;
			}


			if (selection < 5)
			{
				// Page keys act only while a row has focus, and a selection left beyond the list
				// after the page change is snapped as above; on the button row the same keys
				// switch choice instead.
				final int NUM_PAGES = (friendData.maxFriends + 5 - 1) / 5;
				// choice page
				if (keyInput.isTapped (65536))
					page = (page - 1 + NUM_PAGES) % NUM_PAGES;

				if (keyInput.isTapped (262144))
					page = (page + 1) % NUM_PAGES;

				if (selection < 5 &&
					page * 5 + selection >= friendData.maxFriends)
					selection = (friendData.maxFriends - 1) % 5;
			}
			else
			{
				if (keyInput.isTapped (65536))
					choice = (choice - 1 + 2) % 2;

				if (keyInput.isTapped (262144))
					choice = (choice + 1) % 2;
			}

			if (keyInput.isTapped (1048576))
			{
				if (selection < 5)
				{
					FriendRecord r = null;
					boolean requestRow = false;
					// Repeats drawState's slot mapping to find what was tapped: a friend opens
					// state 8 with that record, the request slot opens state 6 with the first
					// request, and any other slot below maxFriends opens the ID search in state 3.
					final int frIndex = page * 5 + selection;
					if (friendData.requests.size () > 0
						&& friendData.friends.size () < friendData.maxFriends)
					{
						if (friendData.maxFriends <= 5)
						{
							// 请求为最后一项
							if (frIndex == friendData.maxFriends - 1)
							{
								requestRow = true;
							}
							else if (frIndex < friendData.friends.size ())
							{
								r = (FriendRecord) friendData.friends.elementAt (frIndex);
							}
						}
						else
						{
							// 请求为第一项
							if (frIndex == 0)
							{
								requestRow = true;
							}
							else if (frIndex - 1 < friendData.friends.size ())
							{
								r = (FriendRecord) friendData.friends.elementAt (frIndex - 1);
							}
						}
					}
					else if (frIndex < friendData.friends.size ())
					{
						r = (FriendRecord) friendData.friends.elementAt (frIndex);
					}

					if (r != null)
					{
						FriendForm form = new FriendForm (8);
						form.record = r;
						result = switchTo (form);
					}
					else if (requestRow)
					{
						// 存在新的请求
						FriendForm form = new FriendForm (6);
						form.record = (FriendRecord) friendData.requests.firstElement ();
						result = switchTo (form);
					}
					else if (frIndex < friendData.maxFriends)
					{
						result = switchTo (new FriendForm (3));
					}
				}
				else if (choice == 0)
				{
					result = switchTo (new FriendForm (11));
				}
				else if (choice == 1)
				{
					// 分享自己的ID
					try
					{
						// Shares shareUrl with shareMessage formatted around the player's ID; any
						// exception opens the default error form.
						String url = friendData.shareUrl;
						String message = friendData.shareMessage;
						FriendData.share (url, TextUtil.format (message, FriendData.getPlayerId ()));
					}
					catch (Exception e)
					{
						result = switchTo (makeError (null, null));
					}
				}
			}
			else
			{
				if (GameData.pressed (3))
					result = goBack ();
				else if (GameData.pressed (22))
					result = switchTo (new FriendForm (1));
			}
		}
		else if (state == 3)
		{
			// update menu
			if (keyInput.isTapped (131072))
				selection = (selection - 1 + 2) % 2;

			if (keyInput.isTapped (524288))
				selection = (selection + 1) % 2;

			if (keyInput.isTapped (1048576))
			{
				// A nonzero choice, set through the own-ID box's group, turns this select tap into
				// sharing the ID and resets choice to 0.
				if (choice != 0)
				{
					// 分享自己的ID
					choice = 0;
					try
					{
						String id = FriendData.getPlayerId ();
						FriendData.share (friendData.shareUrl, TextUtil.format (friendData.shareMessage, id));
					}
					catch (Exception e)
					{
						return switchTo (makeError (null, null));
					}
				}
				else if (selection == 0)
				{
					setSoftKeys ("", "");
					keyInput.reset ();
					try
					{
						String r = new TextInput (Translations.text ("朋友ID"), nickname, 9, Translations.text ("朋友ID ").trim ()).show (keyInput);
						// The entered ID is kept in nickname, which drawState shows inside the
						// box.
						if (r != null && r.length () > 0)
							nickname = r;
					}
					finally
					{
						setSoftKeyLabels (SOFT_KEYS [state][0], SOFT_KEYS [state][1]);
						sceneManager.update ();
					}
				}
				else if (selection == 1)
				{
					friendId = nickname;
					// Commas are removed, so a grouped "1,234,567" is submitted as "1234567"; an
					// empty result shows a notice instead.
					friendId = TextUtil.replace (friendId, ",", "");

					if (friendId.length () == 0)
					{
						return switchTo (MessageDialog.notice (Translations.text ("请输入朋友ID")));
					}

					worker = new Thread (new FriendIdSubmitTask (this));
					worker.start ();
					return result;
				}
			}

			if (GameData.pressed (3))
				result = goBack ();
		}
		else if (state == 4)
		{
			if (keyInput.isTapped (65536))
				selection = (selection - 1 + 2) % 2;

			if (keyInput.isTapped (262144))
				selection = (selection + 1) % 2;

			if (keyInput.isTapped (1048576))
			{
				if (selection == 0)
				{
					// FriendRequestTask runs in the background; the form stays until worker is
					// cleared.
					worker = new Thread (new FriendRequestTask (this));
					worker.start ();
				}
				else
				{
					result = goBack ();
				}
			}
			else if (GameData.pressed (3))
			{
				result = goBack ();
			}
		}
		else if (state == 5)
		{
			if (keyInput.isTapped (65536))
				selection = (selection - 1 + 2) % 2;

			if (keyInput.isTapped (262144))
				selection = (selection + 1) % 2;

			if (keyInput.isTapped (1048576))
			{
				if (selection != 0)
					return goBack ();

				// The first button shares notifyUrl and notifyMessage and keeps the form open; the
				// second button and the back key leave.
				FriendData.share
					(friendData.notifyUrl,
					 friendData.notifyMessage);
			}

			if (GameData.pressed (3))
				result = goBack ();
		}
		else if (state == 6)
		{
			// After a reject from this state, nextForm holds the state-8 form; on the next update
			// of this form, the first request still queued is loaded, or the form leaves when none
			// remain. Clearing nextForm makes this run once per reject.
			if (nextForm != null)
			{
				if (nextForm.state == 8)
				{
					if (friendData.requests.size () <= 0)
						return goBack ();
					record = (FriendRecord) friendData.requests.firstElement ();
				}
				else
				{
					// A nextForm in any other state starts FriendReportTask and leaves at once if
					// the request queue is empty.
					worker = new Thread (new FriendReportTask (this));
					worker.start ();
					if (friendData.requests.size () == 0)
						return goBack ();
				}

				nextForm = null;
			}
			else
			{
				if (keyInput.isTapped (65536))
					selection = (selection - 1 + 2) % 2;

				if (keyInput.isTapped (262144))
					selection = (selection + 1) % 2;

				if (keyInput.isTapped (1048576))
				{
					if (selection == 0)
					{
						// Accept runs FriendResponseTask; reject pushes a state-8 form for the
						// same record and keeps it in nextForm.
						worker = new Thread (new FriendResponseTask (this));
						worker.start ();
					}
					else
					{
						nextForm = new FriendForm (8);
						nextForm.record = record;
						result = switchTo (nextForm);
					}
				}
				else if (GameData.pressed (3))
				{
					result = goBack ();
				}
			}
		}
		else if (state == 7)
		{
			// frameCount drives the state-7 animation; keys are ignored until it reaches 24.
			frameCount = (frameCount + 1) % Integer.MAX_VALUE;
			if (frameCount >= 24)
			{
				data.marker.animations [8].update ();

				boolean tapped = keyInput.isTapped (1048576);
				if (GameData.pressed (3) || tapped)
					result = goBack ();
			}
		}
		else if (state == 8)
		{
			if (keyInput.isTapped (65536))
				selection = (selection - 1 + 2) % 2;

			if (keyInput.isTapped (262144))
				selection = (selection + 1) % 2;

			if (keyInput.isTapped (1048576))
			{
				if (selection == 0)
				{
					// A record whose status is not 3 is rejected through FriendBlockTask and the
					// form waits for it; status 3 switches to the delete confirmation in state 9,
					// and this form then also calls goBack.
					if (record.status.get () != 3)
					{
						worker = new Thread (new FriendBlockTask (this));
						worker.start ();
						return result;
					}

					// 删除确认
					FriendForm form = new FriendForm (9);
					form.record = record;
					switchTo (form);
				}

				result = goBack ();
			}
			else if (GameData.pressed (3))
			{
				result = goBack ();
			}
		}
		else if (state == 9)
		{
			if (keyInput.isTapped (65536))
				selection = (selection - 1 + 2) % 2;

			if (keyInput.isTapped (262144))
				selection = (selection + 1) % 2;

			if (keyInput.isTapped (1048576))
			{
				if (selection == 0)
				{
					// FriendDeleteTask runs in the background; the form stays until worker is
					// cleared.
					worker = new Thread (new FriendDeleteTask (this));
					worker.start ();
				}
				else
				{
					result = goBack ();
				}
			}
			else if (GameData.pressed (3))
			{
				result = goBack ();
			}
		}
		else if (state == 10)
		{
			// The error panel closes on a select tap or the back key.
			data.marker.animations [8].update ();

			if (keyInput.isTapped (1048576))
				result = goBack ();
			else if (GameData.pressed (3))
				result = goBack ();
		}
		else if (state == 11)
		{
			// The intro closes on either key given to pressedAny.
			if (GameData.pressedAny (3, 1048576))
				result = goBack ();
		}
		else if (state == 12)
		{
			frameCount = (frameCount + 1) % Integer.MAX_VALUE;

			sceneManager.update ();

			if (frameCount >= 24)
			{
				boolean decided = false,
						accepted = false;
				// From count 24, the left and right keys move between the two buttons and a select
				// tap decides; the back key also ends the choice, without accepting.
				if (keyInput.isPressed (65536))
				{
					selection = (selection - 1 + 2) % 2;
				}
				else if (keyInput.isPressed (262144))
				{
					selection = (selection + 1 + 2) % 2;
				}
				else if (keyInput.isTapped (1048576))
				{
					accepted = selection == 0;
					decided = true;
				}

				if (GameData.pressed (3) || decided)
				{
					if (accepted)
					{
						// On accept, pendingReward is copied into the state-13 form's coins before
						// time slot 3 is reset to zero and saved; save failures are ignored. On
						// decline, rewardDeclined is set instead. Either way this form leaves.
						FriendForm frm = new FriendForm (13);
						frm.coins = friendData.pendingReward ();
						friendData.profile.times [3] = new SecureInt (0);
						try
						{
							SaveManager.getInstance ().save ();
						}
						catch (Exception e)
						{
						}
						switchTo (frm);
					}
					else
					{
						friendData.rewardDeclined = true;
					}
					result = goBack ();
				}
			}
		}
		else if (state == 13)
		{
			frameCount = (frameCount + 1) % Integer.MAX_VALUE;

			sceneManager.update ();

			if (frameCount >= 50)
			{
				data.marker.animations [8].update ();
				boolean tapped = keyInput.isTapped (1048576);
				if (GameData.pressed (3) || tapped)
				{
					// Coins are added and saved only when the report is closed.
					PlayerData.addCoins (coins);
					SaveManager.getInstance ().save ();
					result = goBack ();
				}
			}
			else if (keyInput.isTapped (1048576))
			{
				// A tap before count 50 jumps to the end of the animation; the next tap pays,
				// saves and leaves.
				frameCount = 50;
			}
		}
		else if (state == 14)
		{
			frameCount = (frameCount + 1) % Integer.MAX_VALUE;

			sceneManager.update ();

			if (frameCount >= 24)
			{
				boolean decided = false,
						accepted = false;
				if (keyInput.isPressed (65536))
				{
					selection = (selection - 1 + 2) % 2;
				}
				else if (keyInput.isPressed (262144))
				{
					selection = (selection + 1 + 2) % 2;
				}
				else if (keyInput.isTapped (1048576))
				{
					accepted = selection == 0;
					decided = true;
				}

				if (GameData.pressed (3) || decided)
				{
					if (accepted)
					{
						// On accept, three message dialogs are switched to, then one state-15 form
						// for each entry of newFriends; each state-15 form pays rewardPerFriend
						// and removes its record when closed. On decline, newFriendDeclined is set
						// instead.
						switchTo
							(MessageDialog.message
							 (0, Translations.text ("恭喜!<br>得到了新的<co=60,100,200>朋友</co>登录奖励!"), ""));

						switchTo
							(MessageDialog.message
							 (0, Translations.text ("一起游戏今后也会有更多奖励!"), ""));

						switchTo
							(MessageDialog.message
							 (0, Translations.text ("顺便请<co=255,0,0>不要删除游戏</co>啊。删除后朋友会都消失无法还原。"), ""));

						for (int i = 0; i < friendData.newFriends.size (); ++i)
						{
							FriendForm frm = new FriendForm (15);
							frm.record = (FriendRecord) friendData.newFriends.elementAt (i);
							switchTo (frm);
						}
					}
					else
					{
						friendData.newFriendDeclined = true;
					}
					result = goBack ();
				}
			}
		}
		else if (state == 15)
		{
			frameCount = (frameCount + 1) % Integer.MAX_VALUE;

			sceneManager.update ();

			if (frameCount >= 50)
			{
				data.marker.animations [8].update ();
				boolean tapped = keyInput.isTapped (1048576);
				if (GameData.pressed (3) || tapped)
				{
					PlayerData.addCoins (friendData.rewardPerFriend);
					// The paid record is removed from newFriends, whose size state 14 uses for its
					// count and total.
					friendData.newFriends.removeElement (record);
					try
					{
						SaveManager.getInstance ().save ();
					}
					catch (Exception e)
					{
					}
					result = goBack ();
				}
			}
			else if (keyInput.isTapped (1048576))
			{
				frameCount = 50;
			}
		}
		else if (state == 16)
		{
			// States 16 and 17 only wait for the task onEnter started, and leave as soon as worker
			// is null.
			if (null == worker)
				result = goBack ();
		}
		else if (state == 17 && null == worker)
		{
			result = goBack ();
		}

		return result;
	}


	/**
	 * This sets dialogResult to 1 and returns the same value; acceptChange does the same, while
	 * refuseEntry and refuseChange use -1.
	 */
	static int acceptEntry (FriendForm self)
	{
		self.dialogResult = 1;
		return 1;
	}


	static int refuseEntry (FriendForm self)
	{
		self.dialogResult = -1;
		return -1;
	}


	static int acceptChange (FriendForm self)
	{
		self.dialogResult = 1;
		return 1;
	}


	static int refuseChange (FriendForm self)
	{
		self.dialogResult = -1;
		return -1;
	}


	@Override
	public final int getOption (final int id,
								final int recordId)
	{
		// Ids are compared by their upper bits only: ~0xffff clears the low 16, so 131073 and
		// 131077 both read as 131072, and 65536001 reads as 65536000. Unmatched ids reach the
		// superclass already masked.
		final int GROUP = ~0xffff;

		switch (id & GROUP)
		{
			case 131072:
				return selection;

			case 65536000:
				return choice;

			default:
				return super.getOption (id & GROUP, recordId);
		}
	}


	@Override
	public final void paint (Graphics g)
	{
		super.paint (g);

		// *****************************************************
		// translate origin, simulate screen size 240 x 240
		g.setOrigin ((screen.width () - 240) / 2, (screen.height () - 240) / 2);

		// Exceptions in drawState are swallowed so painting goes on; the finally block restores
		// the origin before the pointer is drawn in screen coordinates.
		try
		{
			drawState (g);
		}
		catch (Exception e)
		{
		}
		finally
		{
			g.setOrigin (0, 0);
		}
		// *****************************************************

		if (GameData.isPointerVisible (this))
		{
			data.drawPointer (g, touchX, touchY);
		}
	}


	@Override
	public final boolean onEnter ()
		throws IOException
	{
		super.onEnter ();

		// Must be set here, since every state's drawing and update reads friendData.
		friendData = FriendData.getInstance ();

		// Placeholder labels; the final labels are chosen at the end of this method, depending on
		// whether a task started.
		setSoftKeys (GameData.keyLabels [0], GameData.keyLabels [0]);

		// The sheet is static, so only the first form to enter loads it.
		if (sprites == null)
		{
			try
			{
				sprites = new SpriteSheet ().init ();
				sprites.load (Resources.load ("friend.dat"));
			}
			catch (Exception e)
			{
				sprites = null;
			}
		}

		int leftKey = SOFT_KEYS [state][0];
		int rightKey = SOFT_KEYS [state][1];

		if (state == 0)
		{
			// States 0 and 3 start with empty text; state 1 starts with the current profile name.
			nickname = "";
		}
		else if (state == 1)
		{
			nickname = StringUtil.decode (PlayerData.getInstance ().profile.names [0]);
		}
		else if (state == 2)
		{
			// Loading the list starts at once; when DateUtil.isCurrent reports time slot 0 as not
			// current for 1, slot 0 is refreshed and the intro state 11 is opened over the list.
			worker = new Thread (new LoadFriendsTask (this));
			worker.start ();

			if (! DateUtil.isCurrent
					  (friendData.profile.times [0].get (), 1))
			{
				friendData.profile.times [0] = new SecureInt
					(DateUtil.refresh
						(friendData.profile.times [0].get (), 1));

				switchTo (new FriendForm (11));
			}
		}
		else if (state == 3)
		{
			nickname = "";
		}
		else if (state == 4 ||
				 state == 5 ||
				 state == 6 ||
				 state == 7 ||
				 state == 8 ||
				 state == 9 ||
				 state == 10)
		{
			// nothing to initialize
		}
		else if (state == 11) // intro
		{
			// <0> in this text is replaced with maxFriends before layout.
			String s = Translations.text ("遍布在全国的玩家<br>"
					   + "朋友最大可登录<0>人<br>。<br>"
					   + "根据朋友合计游戏时间<br>启动时会"
					   + "<br>给予奖励。询问朋友ID<br>进行申请吧。");

			// The box is sized and prepared before the text is set and laid out, the same order
			// makeError uses for its error box.
			textBox = new TextBox ();
			textBox.setSize (204.0F, 128.0F);
			textBox.setColor (BLACK);
			textBox.prepare ();
			textBox.setAlign (4);

			textBox.setText
				(TextUtil.format
					(s, String.valueOf (friendData.maxFriends)));
			textBox.layout ();
		}
		else if (state == 12)
		{
		}
		else if (state == 13)
		{
		}
		else if (state == 15)
		{
		}
		else if (state == 16)
		{
			// States 16 and 17 start their task here; updateLogic leaves as soon as it ends.
			worker = new Thread (new ShareTask (this));
			worker.start ();
		}
		else if (state == 17)
		{
			worker = new Thread (new ApproveTask (this));
			worker.start ();
		}

		// While a task runs, both soft keys show label 0.
		if (worker != null)
			setSoftKeys (GameData.keyLabels [0], GameData.keyLabels [0]);
		else
			setSoftKeys (GameData.keyLabels [leftKey], GameData.keyLabels [rightKey]);

		return true;
	}


	@Override
	public final boolean handleEvent (final InputEvent ev)
	{
		// Every event is reported as handled and nothing is done here; keys are read through
		// keyInput in updateLogic.
		return true;
	}


	@Override
	public final void setOption (final int id,
								 final int value)
	{
		final int GROUP = ~0xffff;

		switch (id & GROUP)
		{
			// In state 2, values from 5 up pick a bottom button: value 6 gives choice 1 with
			// selection 5. Other states store the value as it is.
			case 131072:
				selection = value;
				if (state == 2)
				{
					// values from 5 on select the buttons below the list
					if (value >= 5)
					{
						choice = value - 5;
						selection = 5;
					}
				}
				break;

			case 65536000:
				choice = value;
				break;

			default:
				super.setOption (id & GROUP, value);
				break;
		}
	}


	@Override
	public final boolean runFrame ()
		throws InterruptedException
	{
		// The finally block reapplies the soft keys every frame, even when updateLogic throws, so
		// the labels follow the current state and worker.
		try
		{
			return updateLogic ();
		}
		finally
		{
			if (worker != null)
				setSoftKeys (GameData.keyLabels [0], GameData.keyLabels [0]);
			else
				setSoftKeys (GameData.keyLabels [SOFT_KEYS [state][0]], GameData.keyLabels [SOFT_KEYS [state][1]]);
		}
	}


	public final Form makeError ()
	{
		return makeError (null, null);
	}


	public final Form makeError (String text, String extra)
	{
		// A null or empty text uses the default message; in either message <friend_max> is
		// replaced with maxFriends.
		String message = TextUtil.replace (text == null || text.length () == 0
				? Translations.text ("无法通信。|请确认设定|过一会再挑战。&朋友最多登录<friend_max>人")
				: text, "<friend_max>", String.valueOf (friendData.maxFriends));

		// If extra is given it is formatted into the message, every "|" is removed, and the result
		// is split on "&". One part gives a plain notice; more give a state-10 form whose box
		// shows the first part and whose nickname keeps the second.
		String [] toks = TextUtil.split (TextUtil.replace (extra != null ? TextUtil.format (message, extra) : message, "|", ""), "&", true, false);

		BaseForm r;
		if (toks.length == 1)
		{
			r = MessageDialog.notice (toks [0]);
		}
		else
		{
			String head = toks [0];
			String body = toks [1];
			FriendForm form = new FriendForm ();
			r = form;
			form.state = 10;
			form.textBox = new TextBox ();
			form.textBox.setSize (140.0F, 44.0F);
			form.textBox.setColor (BLACK);
			form.textBox.prepare ();
			form.textBox.setAlign (4);
			form.textBox.setText (head);
			form.textBox.layout ();
			form.nickname = body;
		}

		return r;
	}


	@Override
	public final boolean isAbortable ()
	{
		return super.isAbortable ();
	}


	@Override
	public final boolean isReady ()
	{
		// The superclass is still called, but this form always reports ready.
		super.isReady ();
		return true;
	}


	@Override
	public final String toString ()
	{
		// Reports the state number, for example "FriendForm:2".
		return "FriendForm:" + state;
	}
}
