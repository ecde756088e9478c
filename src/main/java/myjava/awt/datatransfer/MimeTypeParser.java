/*
 * Parses strings of the form "type/subtype; name=value; ..." into a MimeType holding a lowercased
 * primary type and subtype and a table of parameters. parse moves a single ParseCursor along the
 * string and shares it with readToken, which reads one token and leaves the cursor on the
 * character that stopped it. Malformed input throws IllegalArgumentException.
 */
package myjava.awt.datatransfer;

import java.io.Serializable;
import java.util.Hashtable;

final class MimeTypeParser {
    private static MimeTypeParser instance;

    private MimeTypeParser() {
    }

    // Skips characters outside the printable ASCII range ('!'..'~').
    private static int skipLinearWhitespace(String s, int i) {
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c >= '!' && c <= '~') {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * For example, "Text/Plain; charset=\"utf-8\"" yields primary "text", sub "plain" and
     * parameters {charset=utf-8}. A null string returns a MimeType whose fields are all null.
     */
    static MimeType parse(String s) {
        if (instance == null) {
            instance = new MimeTypeParser();
        }
        MimeType mimeType = new MimeType();
        if (s != null) {
            ParseCursor parseCursor = new ParseCursor(null);
            mimeType.primary = readToken(s, parseCursor).toLowerCase();
            parseCursor.position = skipLinearWhitespace(s, parseCursor.position);
            // A '/' must follow the primary token, or the string must not end there.
            if (parseCursor.position >= s.length() || s.charAt(parseCursor.position) != '/') {
                throw new IllegalArgumentException();
            }
            parseCursor.position++;
            mimeType.sub = readToken(s, parseCursor).toLowerCase();
            mimeType.parameters = new Hashtable();
            mimeType.extensions = new Hashtable();
            // Each pass consumes one "; name = value" pair. The loop ends only when nothing
            // printable is left, and any other character in place of ';' throws.
            while (true) {
                parseCursor.position = skipLinearWhitespace(s, parseCursor.position);
                if (parseCursor.position >= s.length()) {
                    break;
                }
                if (s.charAt(parseCursor.position) != ';') {
                    throw new IllegalArgumentException();
                }
                parseCursor.position++;
                String paramName = readToken(s, parseCursor).toLowerCase();
                parseCursor.position = skipLinearWhitespace(s, parseCursor.position);
                if (parseCursor.position >= s.length()
                        || s.charAt(parseCursor.position) != '=') {
                    throw new IllegalArgumentException();
                }
                parseCursor.position++;
                parseCursor.position = skipLinearWhitespace(s, parseCursor.position);
                if (parseCursor.position >= s.length()) {
                    throw new IllegalArgumentException();
                }
                // In a quoted value a backslash is dropped and the character after it is kept as
                // it is, so a\"b inside the quotes becomes a"b. Reaching the end of the string
                // before an unescaped closing quote throws.
                if (s.charAt(parseCursor.position) == '\"') {
                    StringBuilder stringBuilder = new StringBuilder();
                    parseCursor.position++;
                    boolean unescaped = true;
                    while (true) {
                        if (s.charAt(parseCursor.position) == '\"' && unescaped) {
                            break;
                        }
                        char ch = s.charAt(parseCursor.position);
                        parseCursor.position++;
                        if (!unescaped) {
                            unescaped = true;
                        } else if (ch == '\\') {
                            unescaped = false;
                        }
                        if (unescaped) {
                            stringBuilder.append(ch);
                        }
                        if (parseCursor.position == s.length()) {
                            throw new IllegalArgumentException();
                        }
                    }
                    // Steps past the closing quote, so the next pass sees either ';' or the end.
                    parseCursor.position++;
                    mimeType.parameters.put(paramName, stringBuilder.toString());
                } else {
                    // An unquoted value is read as a token and keeps its case, while names are
                    // lowercased.
                    mimeType.parameters.put(
                            paramName, readToken(s, parseCursor));
                }
            }
        }
        return mimeType;
    }

    /**
     * Skips leading non-printable characters, requires the first character to be outside the
     * special set, then collects characters until the end, a non-printable character or a special
     * one. For "text/plain" from position 0 it returns "text" and leaves the cursor on '/'.
     */
    private static String readToken(String s, ParseCursor parseCursor) {
        StringBuilder stringBuilder = new StringBuilder();
        parseCursor.position = skipLinearWhitespace(s, parseCursor.position);
        if (parseCursor.position >= s.length() || isTokenSpecial(s.charAt(parseCursor.position))) {
            throw new IllegalArgumentException();
        }
        do {
            stringBuilder.append(s.charAt(parseCursor.position++));
            if (parseCursor.position >= s.length()) {
                break;
            }
        } while (s.charAt(parseCursor.position) >= '!'
                && s.charAt(parseCursor.position) <= '~'
                && !isTokenSpecial(s.charAt(parseCursor.position)));
        return stringBuilder.toString();
    }

    /**
     * These characters end a token. Because '/', ';' and '=' are among them, readToken stops
     * exactly where parse checks for those delimiters.
     */
    private static boolean isTokenSpecial(char c) {
        return c == '('
                || c == ')'
                || c == '['
                || c == ']'
                || c == '<'
                || c == '>'
                || c == '@'
                || c == ','
                || c == ';'
                || c == ':'
                || c == '\\'
                || c == '\"'
                || c == '/'
                || c == '?'
                || c == '=';
    }

    /**
     * Parsed type value. clone expects both tables to be non-null, which the two-argument
     * constructor and parse on a non-null string both ensure.
     */
    static final class MimeType implements Cloneable, Serializable {
        private String primary;
        private String sub;
        Hashtable parameters;
        private Hashtable extensions;

        MimeType() {
            this.primary = null;
            this.sub = null;
            this.parameters = null;
            this.extensions = null;
        }

        @Override
        public Object clone() {
            MimeType mimeType = new MimeType(this.primary, this.sub);
            // Hashtable.clone copies only the table, so the copy shares its String keys and values
            // with the original.
            mimeType.parameters = (Hashtable) this.parameters.clone();
            mimeType.extensions = (Hashtable) this.extensions.clone();
            return mimeType;
        }

        void setParameter(String name, String value) {
            // Strips one pair of enclosing quotes, so "\"x\"" stores x. An empty result is not
            // stored, which leaves any earlier value for that name in place.
            if (value.charAt(0) == '\"' && value.charAt(value.length() - 1) == '\"') {
                value = value.substring(1, value.length() - 1);
            }
            if (value.length() != 0) {
                this.parameters.put(name, value);
            }
        }

        boolean sameBaseType(MimeType mimeType) {
            if (mimeType == null) {
                return false;
            }
            // Parameters are ignored here, so text/plain;charset=a matches text/plain.
            return getBaseType().equals(mimeType.getBaseType());
        }

        String getBaseType() {
            // String.valueOf makes a null primary read as "null" rather than throw.
            StringBuilder stringBuilder = new StringBuilder(String.valueOf(this.primary));
            stringBuilder.append("/");
            stringBuilder.append(this.sub);
            return stringBuilder.toString();
        }

        String getParameter(String name) {
            return (String) this.parameters.get(name);
        }

        String getPrimary() {
            return this.primary;
        }

        String getSub() {
            return this.sub;
        }

        MimeType(String primary, String sub) {
            this.primary = primary;
            this.sub = sub;
            this.parameters = new Hashtable();
            this.extensions = new Hashtable();
        }
    }

    /**
     * Mutable position shared by parse and readToken, so each call continues from where the last
     * one stopped. The constructor ignores its argument.
     */
    private static final class ParseCursor {
        int position = 0;

        ParseCursor(ParseCursor parseCursor) {
        }
    }
}
