/*
 * Backend stand-in: a small XML reader for the app's real-time stanzas (they arrive back-to-back with no
 * delimiter, so stanzaEnd finds where the first one ends) and the escaping used to write server stanzas.
 */
package backend.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Xml {

    public static final class El {
        public String name;
        public final Map<String, String> attrs = new LinkedHashMap<>();
        public final List<El> kids = new ArrayList<>();
        public final StringBuilder text = new StringBuilder();

        public String attr(String k) {
            String v = attrs.get(k);
            return v == null ? "" : v;
        }

        public El kid(String n) {
            for (El e : kids) if (e.name.equalsIgnoreCase(n)) return e;
            return null;
        }

        /** First element of that name at any depth below this one. */
        public El find(String n) {
            for (El e : kids) {
                if (e.name.equalsIgnoreCase(n)) return e;
                El f = e.find(n);
                if (f != null) return f;
            }
            return null;
        }

        public String kidText(String n) {
            El e = kid(n);
            return e == null ? null : e.text.toString();
        }
    }

    private Xml() { }

    /** Index just past the first complete top-level element in buf from 'from', or -1 if it is not all there yet. */
    public static int stanzaEnd(CharSequence buf, int from) {
        int depth = 0;
        int i = from;
        int n = buf.length();
        while (i < n) {
            char c = buf.charAt(i);
            if (c != '<') { i++; continue; }
            if (startsWith(buf, i, "<?")) {
                int e = indexOf(buf, "?>", i);
                if (e < 0) return -1;
                i = e + 2;
                continue;
            }
            if (startsWith(buf, i, "<!--")) {
                int e = indexOf(buf, "-->", i);
                if (e < 0) return -1;
                i = e + 3;
                continue;
            }
            int e = tagEnd(buf, i);
            if (e < 0) return -1;
            if (buf.charAt(i + 1) == '/') {
                depth--;
                if (depth <= 0) return e + 1;
            } else if (buf.charAt(e - 1) == '/') {
                if (depth == 0) return e + 1;
            } else {
                depth++;
            }
            i = e + 1;
        }
        return -1;
    }

    private static boolean startsWith(CharSequence b, int i, String s) {
        if (i + s.length() > b.length()) return false;
        for (int k = 0; k < s.length(); k++) if (b.charAt(i + k) != s.charAt(k)) return false;
        return true;
    }

    private static int indexOf(CharSequence b, String s, int from) {
        for (int i = from; i + s.length() <= b.length(); i++) if (startsWith(b, i, s)) return i;
        return -1;
    }

    /** Index of the '>' that closes the tag starting at i (quotes respected), or -1. */
    private static int tagEnd(CharSequence b, int i) {
        char q = 0;
        for (int k = i + 1; k < b.length(); k++) {
            char c = b.charAt(k);
            if (q != 0) {
                if (c == q) q = 0;
            } else if (c == '"' || c == '\'') {
                q = c;
            } else if (c == '>') {
                return k;
            }
        }
        return -1;
    }

    /** Parses one element (leading text, prolog and comments skipped); null when there is none. */
    public static El parse(String s) {
        List<El> stack = new ArrayList<>();
        El root = null;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c != '<') {
                int e = s.indexOf('<', i);
                if (e < 0) e = s.length();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).text.append(unescape(s.substring(i, e)));
                i = e;
                continue;
            }
            // An unterminated prolog or comment is skipped to the end of the input here, where a
            // conforming XML parser would report an error.
            if (s.startsWith("<?", i)) { int e = s.indexOf("?>", i); i = e < 0 ? s.length() : e + 2; continue; }
            if (s.startsWith("<!--", i)) { int e = s.indexOf("-->", i); i = e < 0 ? s.length() : e + 3; continue; }
            if (s.startsWith("<![CDATA[", i)) {
                int e = s.indexOf("]]>", i);
                if (e < 0) e = s.length();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).text.append(s, i + 9, e);
                i = e + 3;
                continue;
            }
            int e = tagEnd(s, i);
            // A tag that never closes ends parsing with whatever was already built, and root is
            // returned, where a conforming XML parser throws.
            if (e < 0) break;
            String tag = s.substring(i + 1, e);
            i = e + 1;
            if (tag.startsWith("/")) {
                if (!stack.isEmpty()) stack.remove(stack.size() - 1);
                if (stack.isEmpty() && root != null) break;
                continue;
            }
            boolean selfClosing = tag.endsWith("/");
            if (selfClosing) tag = tag.substring(0, tag.length() - 1);
            El el = new El();
            readTag(tag, el);
            if (stack.isEmpty()) {
                if (root != null) break;
                root = el;
            } else {
                stack.get(stack.size() - 1).kids.add(el);
            }
            if (!selfClosing) stack.add(el);
            else if (stack.isEmpty()) break;
        }
        return root;
    }

    private static void readTag(String tag, El el) {
        int k = 0;
        while (k < tag.length() && !Character.isWhitespace(tag.charAt(k))) k++;
        el.name = tag.substring(0, k);
        while (k < tag.length()) {
            while (k < tag.length() && Character.isWhitespace(tag.charAt(k))) k++;
            int eq = tag.indexOf('=', k);
            if (eq < 0) break;
            String name = tag.substring(k, eq).trim();
            int q = eq + 1;
            while (q < tag.length() && Character.isWhitespace(tag.charAt(q))) q++;
            if (q >= tag.length()) break;
            char quote = tag.charAt(q);
            int end;
            String value;
            if (quote == '"' || quote == '\'') {
                end = tag.indexOf(quote, q + 1);
                if (end < 0) end = tag.length();
                value = tag.substring(q + 1, end);
                k = end + 1;
            } else {
                end = q;
                while (end < tag.length() && !Character.isWhitespace(tag.charAt(end))) end++;
                value = tag.substring(q, end);
                k = end;
            }
            el.attrs.put(name, unescape(value));
        }
    }

    public static String unescape(String s) {
        // Unlike a conforming XML parser, which rejects an undefined entity or a malformed
        // character reference, this keeps any entity it cannot decode as literal text, its '&'
        // included.
        if (s.indexOf('&') < 0) return s;
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi > i && semi - i <= 10) {
                String ent = s.substring(i + 1, semi);
                String r = null;
                switch (ent) {
                    case "lt": r = "<"; break;
                    case "gt": r = ">"; break;
                    case "amp": r = "&"; break;
                    case "quot": r = "\""; break;
                    case "apos": r = "'"; break;
                    default:
                        try {
                            if (ent.startsWith("#x")) r = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
                            else if (ent.startsWith("#")) r = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
                        } catch (RuntimeException ignored) { }
                }
                if (r != null) {
                    b.append(r);
                    i = semi + 1;
                    continue;
                }
            }
            b.append(c);
            i++;
        }
        return b.toString();
    }

    /** Escapes text for an attribute value or element content. */
    public static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
