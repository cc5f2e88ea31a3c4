/*
 * Tracks a charset mode together with a charset name, an encoding name and the list of names
 * allowed for that mode. setMode resets all three to the mode's defaults, so names given earlier
 * through setCharsetName are lost. getCharsetName and setCharsetName read and write both names as
 * one "charset/encoding" string.
 */
package core;

import java.util.Locale;
import java.util.Vector;

class CharsetState extends StringHelper {
	private int mode;
	private String charset;
	private String encoding;
	private Vector charsetList = new Vector();

	private static Vector charsetNames = new Vector();
	static {
		charsetNames.addElement("");
		charsetNames.addElement("US-ASCII");
	}

	/**
	 * With false, mode stays 0, charset and encoding stay null and the list stays empty until
	 * setMode is called.
	 */
	public CharsetState(boolean deriveModeFromLocale) {
		if (deriveModeFromLocale) {
			Locale locale = Locale.getDefault();
			if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
				setMode(1);
			} else {
				setMode(0);
			}
		}
	}

	public CharsetState() {
		this(true);
	}

	/**
	 * Values outside 0 to 1 fall back to 0; for example, setMode(5) gives mode 0 with null names.
	 */
	void setMode(int value) {
		if ((value < 0) || (value >= 2)) {
			value = 0;
		}
		mode = value;
		charsetList = new Vector();
		switch (mode) {
		default:
		case 0:
			charset = null;
			encoding = null;
			charsetList.addElement("");
			charsetList.addElement("US-ASCII");
			break;

		case 1:
			charset = "";
			encoding = "ISO-2022-JP";
			charsetList.addElement("");
			charsetList.addElement("US-ASCII");
			charsetList.addElement("ISO-2022-JP");
			break;
		}
	}

	int getMode() {
		return mode;
	}

	/**
	 * Charset "" with encoding "ISO-2022-JP" gives "ISO-2022-JP"; "X" with "Y" gives "X/Y"; equal
	 * names appear once.
	 */
	String getCharsetName() {
		String charsetName = (charset != null ? charset : "");
		if ((encoding != null) && (encoding.length() > 0)) {
			if (!charsetName.equals(encoding)) {
				if (charsetName.length() > 0) {
					charsetName += "/";
				}
				charsetName += encoding;
			}
		}
		return charsetName;
	}

	/**
	 * Splits at the first slash: "A/B" sets charset A and encoding B; without a slash, both get
	 * the whole name.
	 */
	void setCharsetName(String name) {
		if (name == null) {
			name = "";
		}
		int slash = name.indexOf("/");
		charset = (slash == -1 ? name : name.substring(0, slash));
		if (slash != -1) {
			name = name.substring(slash + 1);
		}
		encoding = name;
	}
}
