/*
 * Turns a text key into the string to display. It first asks Localizer, then, outside the source
 * language, falls back to a built-in table of key and replacement rows. Keys are compared only
 * after line breaks have been turned into "<br>" on both sides. The two format helpers run the
 * translated text through StringUtil.fill together with a value. The table and its initialized
 * flag are static, so every caller shares one normalized copy.
 */
package game;

import kairo.android.util.Localizer;
import kairo.android.util.StringUtil;

public final class Translations {
	/**
	 * Set only after every cell of the table has had its "\n" replaced, so the rewrite runs once
	 * per process.
	 */
	private static boolean initialized;
	/**
	 * Each row is {key, replacement}. A key must equal the input exactly, after every "\n" in both
	 * has become "<br>". Rows are scanned in order and the first matching key wins, so when a key
	 * appears twice the later row is never used. A row whose replacement equals its key leaves
	 * that text as it is. Markers such as <0> and <1> appear in both columns; an edited
	 * replacement should keep the markers of its key, because the format helpers pass the
	 * result on to StringUtil.fill. The table is rewritten in place on first use, so after that
	 * its rows no longer hold the literal text written here.
	 */
	private static String[][] messages = {
			{ "\u753b\u9762\u53d8\u7684\u5bbd\u5e7f<br>\u5e76\u4e14\u53ef\u4ee5<co=60,100,200>\u6a2a\u5411\u65cb\u8f6c</co><br>\u4e86!",
				"<po=c>The display area is now larger and can also be viewed in <co=3366ff>landscape mode</co>!"},
			{ "\u5e73\u5b89\u89e3\u9664\u4e86\u5e7f\u544a\u663e\u793a\uff01",
				"You've successfully removed ads from the game!"},
			{ "\u5e76\u4e14\u80fd\u591f\u8fdb\u884c\u753b\u9762\u7684\u65cb\u8f6c\u4e86!!\u83dc\u5355\uff62\u7cfb\u7edf\uff63-\uff62\u53d8\u66f4\u8bbe\u5b9a\uff63\u4e2d\u53ef\u4ee5ON/OFF\u753b\u9762\u65cb\u8f6c\u3002",
				"You can also rotate the display if your device supports it! Toggle this on or off via \"System\" > \"Options.\""},
			{ "\u753b\u9762\u6539\u53d8\u540e\u4ee5\u65b0\u7684\u5fc3\u60c5<br>\u7ee7\u7eed\u7ecf\u8425\u5427!",
				"Maybe the new display will offer fresh perspectives on the game! Enjoy!"},
			{ "\u8bf7\u5c06\u7f51\u7edc\u6253\u5f00\uff0c\u786e\u8ba4\u4fe1\u53f7\u72b6\u51b5\u91cd\u65b0\u542f\u52a8\u540e\u518d\u8bd5\u4e00\u6b21\u3002\n\u5728\u901a\u4fe1\u5173\u95ed\u65f6\u65e0\u6cd5\u4f7f\u7528\u4e00\u90e8\u5206\u529f\u80fd\u3002",
				"Please ensure connections are enabled, check your signal, and restart the app. Some features may be inaccessible with connections disabled."},
			{ "\u4fe1\u606f",
				"Message"},
			{ "\u4fe1\u606f",
				"Message"},
			{ "\u901a\u4fe1\u4e2d",
				"Transmitting"},
			{ "\u4e86\u89e3",
				"OK"},
			{ "\u6b22\u8fce\u5149\u4e34",
				"Welcome!"},
			{ "\u552e\u7f44",
				"Sold Out"},
			{ "\u547c\u547c\u547c\u547c\u3002\n\u8981\u9009\u54ea\u4e2a",
				"Heh heh. Which do you want?"},
			{ "\u901a\u4fe1\u5931\u8d25",
				"A communication error occurred."},
				
			{ "\u9053\u5177\u8d2d\u5165",
				"Buy Items"},
			{ "\u67e5\u770b\u4f7f\u7528\u6761\u7ea6(\u5fc5\u8bfb)",
				"Read Terms of Use (Required)"},
			{ "\u540c\u610f\u6761\u7ea6\u8fdb\u5165\u5e02\u573a",
				"Accept terms and go to Google Play."},
			{ "\u8d2d\u5165\u540e\u91cd\u542f\u6e38\u620f\u53ef\u83b7\u5f97",
				"Restart after purchase to claim items."},
			{ "\u53bb\u8d2d\u4e70",
				"Proceed"},
			{ "\u540c\u610f\u6761\u7ea6\u5f00\u59cb\u8d2d\u4e70",
				"Accept terms and proceed"},
			{ "\u62a5\u544a",
				"Alert"},
			{ "\u9053\u5177\u5e73\u5b89\n\u9001\u8fbe\u4e86",
				"Your purchase is here!"},
				
			{ "\u8981\u8fdb\u5165\u54ea\u4e2a\u5e97",
				"Select a Shop"},
			{ "\u5357\u74dc\u5546\u4f1a",
				"Pumpkin Products"},
			{ "\u5238\u5546\u5e97",
				"Ticket Shop"},
				
			{ "\u54ce\u5440\u2026<br>\u4e0e\u672c\u90e8\u7684<co=60,100,200>\u901a\u4fe1\u5931\u8d25</co>\u4e86\u3002",
				"Oh, dear... We <co=60,100,200>can't seem to contact</co> corporate HQ."},
			{ "\u8bf7\u786e\u8ba4\u7535\u6ce2\u548c\u901a\u4fe1\u72b6\u6001<br>\u518d\u6b21\u5149\u4e34\u2026",
				"Come back to the shop after checking your signal and communications status."},
			{ "\u672c\u5e97\u6709\u5f88\u591a\u4e0d\u9519\u7684\u5546\u54c1\u554a\u3002",
				"Our usual impressive selection of products should be available to you then."},
			{ "\u6240\u4ee5\u2026<br>\u6b22\u8fce\u518d\u6b21\u5149\u4e34\u3002",
				"We'll be waiting!"},
			{ "\u8fd9\u91cc\u662f\u51fa\u552e<br>\u4e16\u754c\u4e0a\u8d85\u7a00\u6709\u7684\uff62\u5238\uff63\u7684\u5546\u5e97\u3002",
				"Here we sell tickets--premium items not easily found anywhere else in the world."},
			{ "\u90fd\u4e0d\u4fbf\u5b9c\u6240\u4ee5\u60f3\u6e05\u695a\u518d\u4e70\u54e6\u3002",
				"They're a bit pricey, so think carefully before buying, okay?"},
				
			{ "\u547c\u547c\u547c\u3002",
				"Heh heh."},
			{ "\u547c\u547c\u547c<br>\u6b22\u8fce\u5149\u4e34\u3002",
				"Welcome!"},
			{ "\u554a\uff0c\u5f88\u9057\u61be<br>\u8fd9\u4e2a<co=60,100,200>\u5df2\u552e\u7f44</co>\u3002<br>\u8bf7\u770b\u770b\u5176\u4ed6\u5546\u54c1\u5427\u3002",
				"Ah, unfortunately we're <co=60,100,200>sold out</co> of that, but please have a look at our other offerings."},
			{ "\u8d85\u8fc7\u4e86\u5238\u7684\u6700\u5927\u6301\u6709\u6570<0>\u679a\u3002",
				  "You can't exceed <0> tickets."},
			{ "\u54e6\u5440\uff0c\u773c\u5149\u4e0d\u9519\u5462\u3002",
				"Ah, an excellent choice."},
			{ "\u8fd9\u662f<co=60,100,200>\u4f7f\u7528\u73b0\u5b9e\u7684\u94b1\u624d\u80fd\u8d2d\u5165\u7684</co>\u4f18\u8d28\u5546\u54c1\u3002",
				"This wonderful item can only be purchased with <co=60,100,200>actual, real-life money</co>."},
			{ "\u5c0f\u5b69\u5b50\u8bf7\u5728<co=60,100,200>\u76d1\u62a4\u4eba</co>\u786e\u8ba4\u4e4b\u540e\u8fdb\u884c\u8d2d\u4e70\u3002\u547c\u547c\u547c\u3002",
				"Children must check with a <co=60,100,200>parent or guardian</co> before making purchases."},
			{ "\u4ee5\u540e\u4e5f\u8bf7\u968f\u65f6\u5149\u4e34\u554a\u3002",
				"This shop will be open at all times now, so stop by anytime."},
			{ "\u547c\u547c\u547c<br>\u6b22\u8fce\u518d\u6765\u3002",
				"Come again!"},
				
			{ "<0>\u6851",
				"<0>"},
				
			{ "\u6e38\u620f <0>\u5c0f\u65f6<1>\u5206",
				"Play time: <0> hr <1> min"},
			{ "\u5c1d\u8bd5\u7533\u8bf7",
				"Friend Request"},
			{ "\u904d\u5e03\u5728\u5168\u56fd\u7684\u73a9\u5bb6<br>\u670b\u53cb\u6700\u5927\u53ef\u767b\u5f55<0>\u4eba<br>\u3002<br>\u6839\u636e\u670b\u53cb\u5408\u8ba1\u6e38\u620f\u65f6\u95f4<br>\u542f\u52a8\u65f6\u4f1a<br>\u7ed9\u4e88\u5956\u52b1\u3002\u8be2\u95ee\u670b\u53cbID<br>\u8fdb\u884c\u7533\u8bf7\u5427\u3002",
				"You can register up to five<br>friends. You'll earn bonuses<br>at game startup based on their<br>total play time. Ask friends for<br>their IDs to add them."},
			{ "\u6635\u79f0",
				"Nickname"},
			{ "\u6635\u79f0 ",
				"nickname"},
			{ "\u8bf7\u8f93\u5165\u6635\u79f0",
				"Enter a nickname."},
			{ "\u8bf7\u8f93\u5165\u7a7a\u683c\u4ee5\u5916\u7684\u6587\u5b57",
				"Nickname cannot include spaces."},
			{ "\u6709\u65e0\u6cd5\u663e\u793a\u7684\u6587\u5b57",
				"Contains one or more unusable characters."},
			{ "\u670b\u53cbID",
				"Friend's ID"},
			{ "\u670b\u53cbID ",
				"friend's ID"},
			{ "\u8bf7\u8f93\u5165\u670b\u53cbID",
				"Enter your friend's ID."},
			{ "\u606d\u559c!<br>\u5f97\u5230\u4e86\u65b0\u7684<co=60,100,200>\u670b\u53cb</co>\u767b\u5f55\u5956\u52b1!",
				"Congratulations! You get a bonus for registering a new <co=60,100,200>friend</co>!"},
			{ "\u4e00\u8d77\u6e38\u620f\u4eca\u540e\u4e5f\u4f1a\u6709\u66f4\u591a\u5956\u52b1!",
				"If you both continue playing, you'll earn more bonuses in the future!"},
			{ "\u987a\u4fbf\u8bf7<co=255,0,0>\u4e0d\u8981\u5220\u9664\u6e38\u620f</co>\u554a\u3002\u5220\u9664\u540e\u670b\u53cb\u4f1a\u90fd\u6d88\u5931\u65e0\u6cd5\u8fd8\u539f\u3002",
				"By the way, <co=255,0,0>don't delete this app</co> or all of your friend data will be lost for good."},
				
			{ "\u8fdb\u884c\u6e38\u620f\u4e4b\u524d",
				"Getting Started"},
			{ "\u8bf7\u8f93\u5165\u60a8\u7684\u6635\u79f0",
				"Please enter your nickname."},
			{ "\u70b9\u51fb\u8fd9\u91cc",
				"Tap here"},	
			{ "\u203b\u4e4b\u540e\u53ef\u53d8\u66f4\u203b",
				"It can be changed later."},	
			{ "OK",
				"OK"},
			{ "\u8bf7\u8f93\u5165\u65b0\u7684\u6635\u79f0",
				"Enter a new nickname."},
			{ "<0>  <1>\u5c0f\u65f6 <2>\u5206",
				"<0>  <1> hr <2> min"},
			{ "\u4e0a\u6b21\u542f\u52a8\u65f6",
				"Last Played"},
			{ "\u7d2f\u8ba1",
				"Total:"},
			{ "<0>\u5c0f\u65f6<1>\u5206",
				"<0> hr <1> min"},
			{ "\u7684\u7533\u8bf7\u3002",
				"has sent a friend request."},
			{ "\u5176\u4ed6<0>\u4ef6",
				"<0> other(s)"},
			{ "\u5bfb\u627e\u670b\u53cb",
				"Find a friend"},
			{ "\u670b\u53cb\u8bf4\u660e",
				"Help"},
			{ "\u544a\u8bc9ID",
				"Share ID"},
			{ "\u60a8\u7684ID\u5728\u8fd9\u91cc(\u70b9\u51fb)",
				"Your ID (tap to share)"},
			{ "\u641c\u7d22\u4ece\u8fd9\u91cc",
				"Search here"},
			{ "\u5728\u8fd9\u91cc\u8f93\u5165",
				"Enter here"},
			{ "\u641c\u7d22",
				"Search"},
			{ "\u786e\u8ba4",
				"Message"},
			{ "\u5728\u540c\u610f\u4e4b\u524d\u9700\u8981\u7b49\u5f85",
				"Approval may take time."},
			{ "\u7533\u8bf7",
				"Request"},
			{ "\u505c\u6b62",
				"Cancel"},
			{ "\u7533\u8bf7\u4e86\u3002",
				"Friend request sent to"},
			{ "\u5728\u540c\u610f\u4e4b\u524d\u8bf7\u7b49\u5f85",
				"Please wait for approval."},
			{ "\u901a\u77e5\u670b\u53cb",
				"Message"},
			{ "\u5173\u95ed",
				"Close"},
			{ "\u53cd\u6620\u4e4b\u524d\u9700\u8981\u7b49\u5f85",
				"Updates may take time."},
			{ "\u540c\u610f",
				"Approve"},
			{ "\u62d2\u7edd",
				"Decline"},
			{ "\u540c\u610f\u670b\u53cb",
				"Friend Added"},
			{ "\u589e\u52a0\u670b\u53cb",
				"New Friend"},
			{ "\u540c\u610f\u4e86<co=0070FF><0>\u6851</co><br>\u7684\u7533\u8bf7\u3002",
				"<co=0070FF><0></co><br>added."},
			{ "\u8fdb\u884c\u6e38\u620f\u8bf4\u4e0d\u5b9a\u4f1a\u6709\u5956\u52b1",
				"You may receive bonuses."},
			{ "\u203b\u4e0d\u4f1a\u901a\u77e5\u5bf9\u65b9\u203b",
				"The player will not be notified."},
			{ "\u5220\u9664",
				"Delete"},
			{ "\u8fd4\u56de",
				"Back"},
			{ "\u662f\u5426\u5220\u9664\n<0>\u6851?",
				"Delete<br><0>?"},
			{ "\u5173\u4e8e\u670b\u53cb",
				"About Friends"},
			{ "\u670b\u53cb\u5956\u52b1(<0>\u6bcf\u5206)",
				"Friend Bonus (every <0> min)"},
			{ "\u4ece\u670b\u53cb \u83b7\u5f97<co=254,233,1><0></co>\u5c0f\u65f6<co=254,233,1><1></co>\u5206 ",
				"You got a friend bonus of <co=254,233,1><0></co> hr <co=254,233,1><1></co> min."},
				
			{ "(\u6700\u5927)",
				"(Max)"},
			{ "\u63a5\u53d7",
				  "Claim"},
			{ "\u4e0b\u6b21\u518d\u8bf4",
				"Next Time"},
			{ "\u670b\u53cb\u5956\u52b1GET",
				"Friend Bonus"},
			{ "\u5f97\u5230\u4e86<co=0070FF>\u786c\u5e01<0>\u679a</co><br>\u3002",
				  "You got<br><co=0070FF><0> tickets</co>."},
			{ "\u670b\u53cb\u5956\u52b1",
				  "Friend Bonus"},
			{ "\u670b\u53cb\u589e\u52a0\u4e86<co=254,233,1><0>\u4eba</co>!",
				  "New friends: <co=254,233,1><0></co>"},
			{ "\u4e0e<co=0,128,255><0></co>\u6851<br>\u6210\u4e3a\u4e86\u670b\u53cb!",
				  "You've added<br><co=0,128,255><0></co>!"},
			{ "\u65e0\u6cd5\u901a\u4fe1\u3002|\u8bf7\u786e\u8ba4\u8bbe\u5b9a|\u8fc7\u4e00\u4f1a\u518d\u6311\u6218\u3002&\u670b\u53cb\u6700\u591a\u767b\u5f55<friend_max>\u4eba",
				  "Transmission failed. Check your settings and try again later."},
			{ "\u652f\u63f4\u4e13\u7528\n\u8bf7\u8f93\u5165\u5546\u5e97\u7801",
				  "\u8bf7\u8f93\u5165\u5546\u5e97\u7801"},
			{ "\u5546\u5e97\u7801",
				  "\u5546\u5e97\u7801"},
			{ "\u63a5\u6536\u5b58\u6863\u6570\u636e",
				  "\u63a5\u6536\u5b58\u6863\u6570\u636e"},
			{ "\u652f\u63f4\u4e13\u7528\n\u8bf7\u8f93\u5165\u95ee\u8be2\u7801",
				  "\u652f\u63f4\u4e13\u7528\n\u8bf7\u8f93\u5165\u95ee\u8be2\u7801"},
		      { "\u95ee\u8be2\u7801",
		          "\u95ee\u8be2\u7801"},
		      { "\u63a8\u8350\u5e94\u7528\u60c5\u62a5",
                  "Recommended Apps"},
              { "\u56de\u5230\u6807\u9898\u754c\u9762",
                  "Go to Title Screen"},
			  { "\u5411\u670b\u53cb\u4ecb\u7ecd\u6e38\u620f",
				  "Invite your friends!"}, 
			  { "0P\u65e0\u6cd5\u767b\u5f55\u3002",
                  "You can't register 0 points."},
              { "<0>\u65e0\u6cd5\u767b\u5f55\u3002",
                  "You can't register <0>."},
              { "\u8fdb\u884c\u7248\u672c\u66f4\u65b0",
                  "\u8fdb\u884c\u7248\u672c\u66f4\u65b0"}
			};
	
	/**
	 * The result comes from one of three cases. If Localizer has its own entry, that entry is
	 * returned. In the source language, code is returned as it is. Otherwise the first table row
	 * whose normalized key matches is used, and code is returned when no row matches.
	 */
	public static String text(String code) {
		String translated;
		
		// the lookup hands back the same instance when it has no entry of its own
		translated = Localizer.lookup(code);
		// Reference comparison is deliberate: an equal but distinct string from Localizer still
		// counts as a translation and is returned.
		if (translated != code) {
			return translated;		
		} else {
			translated = code;
			// In the source language the table is never read or rewritten.
			if (!Localizer.isSourceLanguage()) {
				int i, j;
				if (!initialized) {
					// Every cell is normalized, replacements included. A matched replacement
					// therefore carries "<br>" where its literal had "\n".
					for(i = 0; i < messages.length; i++) {
						for(j = 0; j < messages[i].length; j++)
							messages[i][j] = StringUtil.replace(messages[i][j], "\n", "<br>");
					}
					initialized = true;
				}
				// Only a local copy of the key is normalized. For example, the input "a\nb" is
				// compared as "a<br>b", and it matches a row written with either form.
				String key = StringUtil.replace(translated, "\n", "<br>");
				// The scan is linear, so each fallback lookup costs up to one comparison per row.
				for(i = 0; i < messages.length; i++) {
					// Rows with fewer than two cells are skipped, so a short row cannot cause an
					// index error.
					if(1 < messages[i].length) {
						if(messages[i][0].equals(key)) {
							translated = messages[i][1];
							// Stopping at the first match is what makes a row that appears earlier
							// take precedence over a later one with the same key.
							break;
						}
					}
				}
			}
		}
		// An unmatched key comes back exactly as passed in, still holding "\n" rather than "<br>".
		return translated;
	}
	
	/**
	 * Translates code first and then hands the result to StringUtil.fill. Because fill runs on the
	 * translated text, the markers it works with are the ones in the replacement and not in the
	 * key.
	 */
	public static String formatNumber(String code, int num) {
		// The number is converted to text with String.valueOf before filling, so 5 is passed as
		// "5" and -3 as "-3".
		return StringUtil.fill(text(code), String.valueOf(num));
	}
	
	/**
	 * Works like formatNumber, but with text the caller supplies. The replacement itself is
	 * not translated; only original is.
	 */
	public static String format(String original, String replacement) {
		// The lookup follows the same three cases as text, so in the source language original is
		// filled unchanged.
		return StringUtil.fill(text(original), replacement);
	}
}
