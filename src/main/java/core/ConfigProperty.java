/*
 * Parses one configuration string of the form name=value into a name, an optional value and an
 * optional bracketed group, and converts the value to a boolean or an int on request. Text without
 * '=' is marked valueless, which Cnx.handleProperty treats as a request for the current value
 * rather than an assignment.
 */
package core;

public class ConfigProperty {
	private String name = "";
	private String value = "";
	private boolean valueless = false;
	private int index = -1;
	private String group = "";

	/**
	 * When escaping is set, backslash escapes in quoted values are unescaped.
	 */
	public ConfigProperty(String property, boolean escaping) {
		// Null or empty input leaves the name and value empty and valueless false.
		if ((property == null) || (property.length() == 0)) {
			return;
		}
		int equalPos = property.indexOf("=");
		if (equalPos == -1) {
			valueless = true;
			name = property.trim();
		} else {
			name = property.substring(0, equalPos).trim();
			if (equalPos < property.length() - 1) {
				value = property.substring(equalPos + 1).trim();
			}
			if (value.startsWith("\"")) {
				// Trim quotes.
				int endPos = value.length();
				// A lone or unclosed opening quote keeps all the text after it, so "\"abc" gives
				// abc.
				if (endPos > 1 && value.charAt(endPos - 1) == '\"') {
					--endPos;
				}
				value = value.substring(1, endPos);

				if (escaping) {
					StringBuffer unescapedValue = new StringBuffer();
					for (int i = 0; i < value.length(); ++i) {
						// A backslash as the last character is kept as is; any other escaped
						// character except r, n and t, such as a quote or backslash, is copied
						// without its backslash.
						if (value.charAt(i) == '\\' && i + 1 < value.length()) {
							// We have an escape character.
							++i;
							// Escaping characters are case-sensitive, so enforce case.
							if (value.charAt(i) == 'r') {
								unescapedValue.append('\r');
							} else if (value.charAt(i) == 'n') {
								unescapedValue.append('\n');
							} else if (value.charAt(i) == 't') {
								unescapedValue.append('\t');
							} else {
								unescapedValue.append(value.charAt(i));
							}
						} else {
							unescapedValue.append(value.charAt(i));
						}
					}
					value = unescapedValue.toString();
				}
			}
		}

		// The bracketed part is cut out of the name and kept as the group: "Key[G]Rest" gives name
		// KeyRest and group G, and an unclosed "Key[G" gives name Key and group G.
		int groupPos = name.indexOf("[");
		if (groupPos != -1) {
			int groupEndPos = name.indexOf("]", groupPos);
			if (groupEndPos < 0) {
				groupEndPos = name.length();
			}
			if (groupEndPos != groupPos) {
				group = name.substring(groupPos + 1, groupEndPos).trim();
			}

			name = name.substring(0, groupPos) + (groupEndPos == name.length() ? "" : name.substring(groupEndPos + 1));
		}
	}

	/**
	 * Disables escaping by default.
	 */
	public ConfigProperty(String property) {
		this(property, false);
	}

	public boolean isValueless() {
		return valueless;
	}

	public boolean matchesName(String name) {
		return StringHelper.matches(this.name, name);
	}

	public String getName() {
		return name;
	}

	public String getRawValue() {
		return value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Accepts 1, yes and true or 0, no and false in any case with surrounding spaces; anything
	 * else, including an empty value, throws code 0x00CA.
	 */
	public boolean getBoolean() throws CoreException {
		String tempValue = value.toLowerCase().trim();
		if (tempValue.equals("1") || tempValue.equals("yes") || tempValue.equals("true")) {
			return true;
		} else {
			if (tempValue.equals("0") || tempValue.equals("no") || tempValue.equals("false")) {
				return false;
			} else {
				throw new CoreException(0x00CA, "Error parsing boolean value \"" + name + "\": [" + value + "]");
			}
		}
	}

	/**
	 * Boolean words map to 1 and 0 first; text after a 0x prefix goes to StringHelper.parseHex and
	 * is cast to int, other text is parsed as decimal, and any failure becomes code 0x00CA.
	 */
	public int getInt() throws CoreException {
		String tempValue = value.toLowerCase().trim();
		if (tempValue.equals("1") || tempValue.equals("yes") || tempValue.equals("true")) {
			return 1;
		} else {
			if (tempValue.equals("0") || tempValue.equals("no") || tempValue.equals("false")) {
				return 0;
			} else {
				try {
					if (tempValue.startsWith("0x")) {
						return (int) StringHelper.parseHex(tempValue.substring(2));
					} else {
						return Integer.parseInt(tempValue);
					}
				} catch (Exception e) {
					throw new CoreException(0x00CA, "Error parsing integer value \"" + name + "\": [" + value + "]");
				}
			}
		}
	}

}
