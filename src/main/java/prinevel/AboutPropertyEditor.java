package prinevel;

/**
 * Supplies the about text that CBVault.getAbout() returns.
 */
class AboutPropertyEditor {
	static String getAboutText() {
		// Fixed text; getAbout() returns exactly this string.
		return "CBVault component, build 9194.";
	}
}
