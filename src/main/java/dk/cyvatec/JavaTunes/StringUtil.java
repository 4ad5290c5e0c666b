/*
 * Replaces every occurrence of one plain substring with another, without regular expressions.
 */
package dk.cyvatec.JavaTunes;

final class StringUtil {
    public static String replaceAll(String text, String oldstring,String newstring){
        StringBuffer sb = new StringBuffer(text);
        int idx = sb.toString().indexOf(oldstring);
        while (idx != -1){
            sb.replace(idx, idx+oldstring.length(), newstring);
            // Searching resumes after the inserted text, so a replacement containing the old
            // string is not replaced again: "a" to "aa" in "ab" gives "aab".
            idx = sb.toString().indexOf(oldstring, idx + newstring.length());
        }
        return sb.toString();
    }
}
