/*
 * Joins strings into comma-separated double-quoted fields with inner quotes doubled, and splits
 * such text back apart. While parsing, readQuotedField hands the end position of each field back
 * to parseQuoted through the static nextIndex.
 */
package dk.cyvatec.JavaTunes;

import java.util.ArrayList;

final class QuoteUtil {
	private static int nextIndex = 0;

	public static String[] parseQuoted(String inputString) {
		ArrayList arrayList = new ArrayList();
		int start = 0;
		// Text without any quote yields an empty array.
		if ((start = inputString.indexOf('"')) == -1) {
			return new String[0];
		}
		while (start > -1) {
			String field = readQuotedField(inputString, start + 1);
			// The next field starts at the next quote after the closing one, so the commas in
			// between are skipped rather than read: "a","b" gives a and b.
			start = inputString.indexOf('"', nextIndex);
			arrayList.add(field);
		}
		int arraySize = arrayList.size();
		String[] resultArray = new String[arraySize];
		for (int i = 0; i < arraySize; i++) {
			resultArray[i] = (String) arrayList.get(i);
		}
		return resultArray;
	}

	private static String readQuotedField(String inputString, int start) {
		int quoteCount = 0;
		int length = inputString.length();
		int pos = start;
		char currentChar;
		StringBuffer fieldBuffer = new StringBuffer();
		while (true) {
			if (pos == length) {
				nextIndex = pos;
				return fieldBuffer.toString();
			}
			if ((currentChar = inputString.charAt(pos)) == '"') {
				// Two quotes in a row stand for one literal quote inside the field.
				if (++quoteCount == 2) {
					quoteCount = 0;
					fieldBuffer.append('"');
				}
				pos++;
				continue;
			}
			// A single quote followed by another character closes the field.
			if (quoteCount == 1) {
				break;
			}
			fieldBuffer.append(currentChar);
			pos++;
		}
		nextIndex = pos;
		return fieldBuffer.toString();
	}

	public static String quoteJoin(Object[] tokens) {
		int numItems = tokens.length;
		StringBuffer resultBuffer = new StringBuffer();
		for (int i = 0; i < numItems; ++i) {
			String currentToken;
			int stringLength;
			currentToken = (String) tokens[i];
			if (i > 0) {
				resultBuffer.append(",");
			}
			resultBuffer.append("\"");
			stringLength = currentToken.length();
			for (int j = 0; j < stringLength; j++) {
				char letter;
				if ((letter = currentToken.charAt(j)) == '"') {
					// For example, b"c is written as "b""c".
					resultBuffer.append(letter + "" + letter);
				} else {
					resultBuffer.append(letter);
				}
			}
			resultBuffer.append("\"");
		}
		return resultBuffer.toString();
	}
}
