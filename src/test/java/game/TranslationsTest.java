/*
 * Checks Translations under a chosen default locale: the order in which lookups win, how markers
 * are filled, and what happens with the source language and with text that has no match.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class TranslationsTest {
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		// The default locale is JVM-wide, so each test's change is undone here to keep later tests
		// unaffected.
		Locale.setDefault(locale);
	}

	@Test
	public void localizerWinsThenTableWithLineBreaksThenMarkersFilled() {
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("About friends (localizer)", Translations.text("朋友说明"));
		assertEquals("Your purchase is here!", Translations.text("道具平安<br>送达了"));
		// The values "2" and "15", separated by a tab, fill the markers <0> and <1> in that order.
		assertEquals("Play time: 2 hr 15 min", Translations.format("游戏 <0>小时<1>分", "2\t15"));
		assertEquals("3 other(s)", Translations.formatNumber("其他<0>件", 3));
	}

	@Test
	public void sourceLanguageSkipsTableAndUnmatchedTextIsTheInputItself() {
		Locale.setDefault(Locale.CHINESE);
		assertEquals("道具购入", Translations.text("道具购入"));
		Locale.setDefault(Locale.ENGLISH);
		// new String guarantees a distinct object, so assertSame shows that the very input is
		// returned, not just an equal string.
		String text = new String("道具购入?");
		assertSame(text, Translations.text(text));
	}
}
