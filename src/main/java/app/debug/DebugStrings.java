/*
 * Static helpers build debug text by plain concatenation, append a RecyclerView's adapter, layout
 * manager and context or an XML parser's position to a caller's StringBuilder, and write a verbose
 * log line.
 */
package app.debug;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class DebugStrings {

    public static String appendRecyclerInfo(RecyclerView recyclerView, StringBuilder builder) {
        // The builder is changed in place, so the returned string also includes whatever it held
        // before.
        return builder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext()).toString();
    }

    public static String concatObject(String s1, Object s2) {
        return s1 + s2;
    }

    public static String concatObjectWithSuffix(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatStrings(String s1, String s2) {
        return s1 + s2;
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String content) {
        builder.append(parser.getPositionDescription());
        builder.append(content);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String initialContent) {
        return new StringBuilder().append(initialContent);
    }

    public static void logVerbose(String word, Object value, String tag) {
        // The tag is the last parameter but goes first to Log.v; word and value join with no
        // separator.
        Log.v(tag, word + value);
    }
}
