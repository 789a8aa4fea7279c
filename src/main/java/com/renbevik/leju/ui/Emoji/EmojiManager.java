/*
 * Turns emoji text in strings into inline images. A fixed static list pairs each emoji character
 * with a drawable. The first constructor call builds two things from that list: a regex
 * alternation of all the texts and a map from text to resource id, both static and shared by every
 * instance. The public methods run the pattern over a text and attach an ImageSpan to each match,
 * either over the whole text or only for matches inside a range.
 */
package com.renbevik.leju.ui.Emoji;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.renbevik.leju.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiManager {

	/**
	 * ImageSpans are built with this context, so drawables load through the context of whichever
	 * instance applies them.
	 */
	private Context context;
	private static Pattern emojiPattern;
	private static HashMap emojiResourceMap;

	/**
	 * Shared with EmojiAdapter, so its order sets the grid order. The pattern and map are built
	 * from it only once, so entries added after the first constructor call appear in the grid but
	 * are never matched in text.
	 */
	public static ArrayList emojis = new ArrayList();

	static {
		emojis.add(new EmojiItem(R.drawable.e415, "\ue415"));
		emojis.add(new EmojiItem(R.drawable.e056, "\ue056"));
		emojis.add(new EmojiItem(R.drawable.e057, "\ue057"));
		emojis.add(new EmojiItem(R.drawable.e414, "\ue414"));
		emojis.add(new EmojiItem(R.drawable.e405, "\ue405"));
		emojis.add(new EmojiItem(R.drawable.e106, "\ue106"));
		emojis.add(new EmojiItem(R.drawable.e418, "\ue418"));
		emojis.add(new EmojiItem(R.drawable.e417, "\ue417"));
		emojis.add(new EmojiItem(R.drawable.e40d, "\ue40d"));
		emojis.add(new EmojiItem(R.drawable.e40a, "\ue40a"));
		emojis.add(new EmojiItem(R.drawable.e404, "\ue404"));
		emojis.add(new EmojiItem(R.drawable.e105, "\ue105"));
		emojis.add(new EmojiItem(R.drawable.e409, "\ue409"));
		emojis.add(new EmojiItem(R.drawable.e40e, "\ue40e"));
		emojis.add(new EmojiItem(R.drawable.e402, "\ue402"));
		emojis.add(new EmojiItem(R.drawable.e108, "\ue108"));
		emojis.add(new EmojiItem(R.drawable.e403, "\ue403"));
		emojis.add(new EmojiItem(R.drawable.e058, "\ue058"));
		emojis.add(new EmojiItem(R.drawable.e407, "\ue407"));
		emojis.add(new EmojiItem(R.drawable.e401, "\ue401"));
		emojis.add(new EmojiItem(R.drawable.e40f, "\ue40f"));
		emojis.add(new EmojiItem(R.drawable.e40b, "\ue40b"));
		emojis.add(new EmojiItem(R.drawable.e406, "\ue406"));
		emojis.add(new EmojiItem(R.drawable.e413, "\ue413"));
		emojis.add(new EmojiItem(R.drawable.e411, "\ue411"));
		emojis.add(new EmojiItem(R.drawable.e412, "\ue412"));
		emojis.add(new EmojiItem(R.drawable.e410, "\ue410"));
		emojis.add(new EmojiItem(R.drawable.e107, "\ue107"));
		emojis.add(new EmojiItem(R.drawable.e059, "\ue059"));
		emojis.add(new EmojiItem(R.drawable.e416, "\ue416"));
		emojis.add(new EmojiItem(R.drawable.e408, "\ue408"));
		emojis.add(new EmojiItem(R.drawable.e40c, "\ue40c"));
	}

	public EmojiManager(Context context) {
		this.context = context;
		if (emojiPattern == null)
			emojiPattern = buildPattern();

		if (emojiResourceMap == null)
			emojiResourceMap = buildResourceMap();
	}

	private Spannable applyEmojiSpans(SpannableStringBuilder content) {
		Matcher emoji = emojiPattern.matcher(content);
		int id;
		while (emoji.find()) {
			// The match always has an entry because the pattern and the map come from the same
			// list; the Integer is unboxed to the resource id.
			id = ((Integer) emojiResourceMap.get(emoji.group()));
			content.setSpan(new ImageSpan(context, id), emoji.start(), emoji
					.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return content;
	}

	private static Pattern buildPattern() {
		StringBuilder emojiPatternBuilder = new StringBuilder();
		emojiPatternBuilder.append('(');

		// Walks the list backwards, so items A then B give (\QB\E|\QA\E). Pattern.quote keeps any
		// regex characters in a text literal.
		for (int i = emojis.size() - 1; i >= 0; --i) {
			emojiPatternBuilder.append(Pattern
					.quote(((EmojiItem) emojis.get(i)).getText()));
			emojiPatternBuilder.append('|');
		}

		// Swaps the trailing '|' for the closing parenthesis. With an empty list it would replace
		// the opening one instead and leave ")", which does not compile.
		emojiPatternBuilder.replace(emojiPatternBuilder.length() - 1,
				emojiPatternBuilder.length(), ")");

		return Pattern.compile(emojiPatternBuilder.toString());
	}

	private static HashMap buildResourceMap() {
		HashMap map = new HashMap();
		for (int i = 0; i < emojis.size(); ++i) {
			map.put(((EmojiItem) emojis.get(i)).getText(),
					((EmojiItem) emojis.get(i)).getResId());
		}
		return map;
	}

	/**
	 * Scans the whole Editable but spans only matches lying fully inside rangeStart..rangeEnd.
	 * With a range of 3 to 5, a match at 4..5 is spanned and one at 2..4 is not. Spans are set on
	 * the given object, which is also the return value.
	 */
	public final Spannable applyEmojiSpansInRange(Editable content,
			int rangeStart, int rangeEnd) {
		Matcher emoji = emojiPattern.matcher(content);
		int start, end, id;
		while (emoji.find()) {
			start = emoji.start();
			end = emoji.end();
			if (start >= rangeStart && end <= rangeEnd) {
				id = ((Integer) emojiResourceMap.get(emoji.group()));
				content.setSpan(new ImageSpan(context, id), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return content;
	}

	public final Spannable toEmojiSpannable(String content) {
		// Copies the string into a new builder, since a String cannot carry spans.
		return applyEmojiSpans(new SpannableStringBuilder(content));
	}
}
