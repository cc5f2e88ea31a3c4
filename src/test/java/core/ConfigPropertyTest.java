/*
 * Covers how ConfigProperty splits a "name=value" line and reads its value as text, boolean or
 * number, including quoted values, bracketed groups, lines without '=' and rejection of values
 * that are not valid.
 */
package core;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConfigPropertyTest {

	@Test
	public void valuesQuotesAndEscapes() {
		// The line splits at the first '=', and name and value are trimmed, so the value keeps its
		// inner "a=b".
		ConfigProperty p = new ConfigProperty(" Name = a=b ");
		assertEquals("Name", p.getName());
		assertEquals("a=b", p.getValue());
		assertTrue(p.matchesName("NAME"));
		assertFalse(p.isValueless());

		// With the second argument true, backslash escapes inside quotes are decoded: \" becomes a
		// quote and \n a newline.
		assertEquals("say \"hi\"\n", new ConfigProperty("x=\"say \\\"hi\\\"\\n\"", true).getValue());
		// Without that argument the quotes are stripped but the backslash stays, so the value is
		// the four characters a, \, t, b.
		assertEquals("a\\tb", new ConfigProperty("x=\"a\\tb\"").getValue());
		// An unclosed quote still yields the text after it, and a lone quote yields an empty
		// value.
		assertEquals("open", new ConfigProperty("x=\"open").getValue());
		assertEquals("", new ConfigProperty("x=\"").getValue());
	}

	@Test
	public void groupsAndValuelessNames() {
		// The bracketed part is dropped from the name, leaving "CacheSize".
		assertEquals("CacheSize", new ConfigProperty("Cache[grp]Size=1").getName());
		ConfigProperty q = new ConfigProperty("Flag");
		assertTrue(q.isValueless());
		assertEquals("Flag", q.getName());
		// A trailing '=' gives an empty value, which counts as having a value, unlike "Flag"
		// alone.
		assertFalse(new ConfigProperty("Flag=").isValueless());
	}

	@Test
	public void booleansAndNumbers() {
		assertTrue(new ConfigProperty("a=Yes").getBoolean());
		assertFalse(new ConfigProperty("a=0").getBoolean());
		// A "0x" prefix reads as hex: 0x1F is 1*16 + 15 = 31; "true" reads as the number 1.
		assertEquals(31, new ConfigProperty("a=0x1F").getInt());
		assertEquals(1, new ConfigProperty("a=true").getInt());
		assertEquals(-12, new ConfigProperty("a=-12").getInt());
		for (String bad : new String[] {"a=maybe", "a=0xZZ"}) {
			try {
				ConfigProperty p = new ConfigProperty(bad);
				if (bad.contains("maybe")) p.getBoolean();
				else p.getInt();
				fail(bad);
			} catch (CoreException e) {
				// A value that is neither a known boolean word nor a valid number fails with code
				// 0x00CA.
				assertEquals(0x00CA, e.getCode());
			}
		}
	}
}
