package dk.cyvatec.JavaTunes;

/**
 * Repairs tag text that was read as ISO-8859-1 although its bytes are UTF-8.
 */
final class Latin1Fixer {

	/**
	 * Text whose chars, taken as bytes, form valid UTF-8 with at least one multi-byte sequence
	 * comes back decoded as UTF-8; any other text comes back unchanged.
	 */
	public static String fix(String text) {
		try {
			byte[] bytes = text.getBytes("ISO-8859-1");
			// Chars above 255 can not have come from a one-byte-per-char read.
			if (!new String(bytes, "ISO-8859-1").equals(text)) {
				return text;
			}
			String decoded = new String(bytes, "UTF-8");
			if (decoded.indexOf('\uFFFD') == -1 && decoded.length() < text.length()) {
				return decoded;
			}
		} catch (Exception e) {
			Log.log("Latin1Fixer: " + e);
		}
		return text;
	}
}
