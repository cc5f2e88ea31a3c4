/*
 * Plain mutable holder for a charset name, an integer mode and an encoding name, defaulting to
 * empty strings and mode 0.
 */
package core;

//
// This class holds a set of charset/encoding/charsetMode settings.
//

public class CharsetSettings {
	String charset = "";
	int mode = 0;
	String encoding = "";

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Builds a new instance through the setters, so the copy shares only the String values.
	 */
	@Override
	public Object clone() {
		CharsetSettings obj = new CharsetSettings();
		obj.setCharset(getCharset());
		obj.setMode(getMode());
		obj.setEncoding(getEncoding());
		return obj;
	}
}
