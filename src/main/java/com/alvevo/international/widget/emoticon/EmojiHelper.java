/*
 * Keeps one table of emoji entries read from an asset file and turns emoji characters in text into
 * image spans. A lazily created single instance loads each asset line into a map keyed by code and
 * into a list that keeps file order. For each match in the text, the code takes the match's first
 * code point as lowercase hex and looks it up in the map. It then fetches a bitmap of the
 * requested size through a shared LRU cache and attaches a centered image span. The list supplies
 * the panel's default category, and the hex helpers turn a stored code back into text for
 * insertion.
 */
package com.alvevo.international.widget.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.EditText;

import com.alvevo.international.util.BitmapLoader;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.emoticon.model.EmojiBean;
import com.alvevo.international.widget.font.CenteredImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHelper {
    /**
     * Null until the first getInstance call, which sets it once.
     */
    public static EmojiHelper instance;
    private final static Pattern emojiPattern = Pattern.compile("");
    /**
     * Shared by all callers and keyed by code plus pixel size. sizeOf counts bitmap bytes, so
     * least recently used bitmaps are evicted once the total passes 1024 * 1024 * 4 = 4,194,304
     * bytes.
     */
    private static LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(1024 * 1024 * 4) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Map for lookups by hex key; emojiList below holds the same beans in asset order for display.
     */
    private final android.support.v4.util.ArrayMap<String, EmojiBean> emojiMap = new android.support.v4.util.ArrayMap<>();
    private List<EmojiBean> emojiList = new ArrayList<>();

    /**
     * The asset is read once, here, so the entries exist before any caller can reach the instance.
     */
    private EmojiHelper(Context context) {
        loadEmojis(DensityUtils.getAppContext(context));
    }

    /**
     * Double-checked creation under a lock on ThreadUtils.class. The context matters only on the
     * first call; later calls return the existing instance.
     */
    public static EmojiHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (ThreadUtils.class) {
                if (instance == null) {
                    instance = new EmojiHelper(context);
                }
            }
        }
        return instance;
    }

    public static Matcher emojiMatcher(CharSequence cs) {
        return emojiPattern.matcher(cs);
    }

    /**
     * Adds a span only when the key is known and its bitmap loads; otherwise the text at
     * start..end is left as plain characters.
     */
    private void addEmojiSpan(Context context, Spannable spannable, String key, int size,
                              int start, int end) {
        EmojiBean bean = emojiMap.get(key);

        if (bean != null) {
            Bitmap bitmap = getEmojiBitmap(context, bean, size);
                if (bitmap != null) {
                    spannable.setSpan(new CenteredImageSpan(context, bitmap), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

        }
    }

    private void loadEmojis(Context context) {
        // A null result leaves both the map and the list empty, so the panel's emoji page has no
        // items.
        List<String> lines = FileUtils.readAssetLines(context, "");
        if (lines != null) {
            try {
                // The first field of each line is the file name and the second is the key. A line
                // with fewer than two fields throws inside the try, which stops the loop; entries
                // read before it stay loaded.
                for (String line : lines) {
                    if (line.startsWith("")) {
                        continue;
                    }
                    String[] infos = line.split("");
                    String name = infos[0];
                    String key = infos[1];
                    EmojiBean bean = new EmojiBean(name, key);
                    emojiMap.put(key, bean);
                    emojiList.add(bean);
                }
            } catch (Exception ex) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    public Bitmap getEmojiBitmap(Context context, EmojiBean bean, int size) {
        // A size of 0 falls back to 10dp in pixels.
        if (size == 0) {
            size = DensityUtils.dpToPx(context, 10);
        }
        // The cache key joins the code and the pixel size, so each size of one emoji is cached
        // separately.
        Bitmap bitmap = bitmapCache.get(bean.getCode() + "" + size);
        if (bitmap == null) {
            bitmap = BitmapLoader.load(context, "" + bean.getFileName(), size, size);
            // Only successful loads are cached, so a failed load is tried again on the next
            // request.
            if (bitmap != null) {
                bitmapCache.put(bean.getCode() + "" + size, bitmap);
            }
        }
        return bitmap;
    }

    public Spannable toEmojiSpannable(Context context, CharSequence cs, int size) {
        Matcher m = emojiMatcher(cs);
        // An existing SpannableString is reused, so the spans land on the caller's object; any
        // other text is copied first.
        SpannableString ssb = cs instanceof SpannableString ? (SpannableString) cs :
                new SpannableString(cs);
        while (m.find()) {
            if (m.group().isEmpty()) continue; // the hidden (emptied) pattern matches only empty text
            // Keys are lowercase hex of the first code point, for example U+1F600 gives "1f600".
            String s = Integer.toHexString(Character.codePointAt(m.group(), 0));
            // The image is 1.5 times the given size, for example 20 gives 30 px.
            addEmojiSpan(context, ssb, s, (int) (size * 1.5), m.start(), m.end());
        }

        return ssb;
    }

    public String codePointToString(int codePoint) {
        // Code points in the Basic Multilingual Plane fit in one char; higher ones need a
        // surrogate pair from toChars.
        return Character.charCount(codePoint) == 1 ? String.valueOf((char) codePoint) :
                new String(Character.toChars(codePoint));
    }

    public String hexToString(String unicodeHex) {
        // Up to four hex digits are read as a single char, as in "263a". Longer codes such as
        // "1f600" go through codePointToString and yield two chars.
        return unicodeHex.length() <= 4 ? Character.toString((char) Integer.valueOf(unicodeHex, 16).intValue())
                : codePointToString(Integer.valueOf(unicodeHex, 16).intValue());
    }

    public List<EmojiBean> getEmojiList() {
        return emojiList;
    }

    public void applyEmojiSpans(EditText editText, String content, int startIndex, int size) {
        // Only the text from startIndex on is scanned. Offsets are shifted back by startIndex, so
        // content must match the edit text's current text for the spans to land correctly.
        Matcher m = emojiMatcher(content.substring(startIndex, content.length()));

        while (m.find()) {
            if (m.group().isEmpty()) continue; // the hidden (emptied) pattern matches only empty text
            String s = Integer.toHexString(Character.codePointAt(m.group(), 0));
            addEmojiSpan(editText.getContext(), editText.getText(), s, (int) (size * 1.5),
                    startIndex + m.start(), startIndex + m.end());
        }
    }

    public boolean containsEmoji(CharSequence message) {
        if (message != null) {
            Matcher m = emojiPattern.matcher(message);
            while (m.find()) {
                if (m.group().isEmpty()) continue; // the hidden (emptied) pattern matches only empty text
                String s = Integer.toHexString(Character.codePointAt(m.group(), 0));
                // Returns at the first match whose code is in the loaded table.
                if (emojiMap.get(s) != null) {
                    return true;
                }
            }
            return m.find();
        }
        return false;
    }
}
