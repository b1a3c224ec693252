/*
 * Displays Arabic-script and Persian text on Android views. toDisplayText strips combining marks
 * when the platform mis-measures them and localizes digits. When supportsContextualForms reports
 * true, it also swaps letters for positional presentation forms from a lazily built table, splits
 * lines, reorders bidi runs and puts HTML tags back. fixViewTree walks a view hierarchy, runs each
 * text and hint through that path, sets a cached asset typeface, and adjusts gravity and child
 * order for views tagged "rtl". Number, price and date helpers group amounts and turn Gregorian
 * dates into Jalali strings with Persian digits; init must run first, because typefaces and the
 * HTML image getter read the stored Context.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldedor.player.AppLanguage;
import com.taldedor.player.AppPreferences;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

import app.dialog.BaseDialog;
import app.res.StringResourceIds;

import java.nio.ByteBuffer;
import java.text.Bidi;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so callers use the class without an instance; its shared state lives in
 * static fields filled lazily or by init.
 */
public abstract class ArabicText {

	/**
	 * Holds one letter's four positional presentation forms. The constructor takes them in the
	 * order final, initial, medial, isolated, and every table entry below relies on that order.
	 */
	private static final class GlyphForms {
		public char finalForm;
		public char initialForm;
		public char medialForm;
		public char isolatedForm;

		public GlyphForms(char finalForm, char initialForm, char medialForm, char isolatedForm) {
			this.finalForm = finalForm;
			this.initialForm = initialForm;
			this.medialForm = medialForm;
			this.isolatedForm = isolatedForm;
		}

	}

	/**
	 * Maps a base letter to its forms; it is built once, on the first shaping or unshaping call.
	 */
	private static Hashtable<Character, GlyphForms> glyphForms;
	/**
	 * Inverse of glyphForms: any of the four forms maps back to its base letter.
	 */
	private static Hashtable<Character, Character> glyphLookup;

	/**
	 * Set only by init; getTypeface and imageGetter dereference it, so calling them before init
	 * throws a NullPointerException.
	 */
	private static Context context;

	/**
	 * Keyed by asset file name; the shown code only adds entries, so each font file is loaded at
	 * most once.
	 */
	private static HashMap typefaceCache = new LinkedHashMap();

	/**
	 * Matches one HTML-like tag, and allows '>' inside single- or double-quoted attribute values
	 * so such a tag is not cut short.
	 */
	private static Pattern tagPattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");

	/**
	 * Must be called before any font, image or typeface lookup, since those read the static
	 * context.
	 */
	public static void init(Context context, SharedPreferences prefs) {
		ArabicText.context = context;
		ArabicText.prefs = prefs;
	}

	/**
	 * The null check makes repeated calls cheap; the table is filled only on first use.
	 */
	private static void initGlyphForms() {
		if (glyphForms != null)
			return;
		glyphForms = new Hashtable(64);
		glyphForms.put('\u0630', new GlyphForms('\uFEAC', '\uFEAB', '\uFEAC', '\uFEAB'));
		glyphForms.put('\u062F', new GlyphForms('\uFEAA', '\uFEA9', '\uFEAA', '\uFEA9'));
		glyphForms.put('\u062C', new GlyphForms('\uFE9E', '\uFE9F', '\uFEA0', '\uFE9D'));
		glyphForms.put('\u062D', new GlyphForms('\uFEA2', '\uFEA3', '\uFEA4', '\uFEA1'));
		glyphForms.put('\u062E', new GlyphForms('\uFEA6', '\uFEA7', '\uFEA8', '\uFEA5'));
		glyphForms.put('\u0647', new GlyphForms('\uFEEA', '\uFEEB', '\uFEEC', '\uFEE9'));
		glyphForms.put('\u0639', new GlyphForms('\uFECA', '\uFECB', '\uFECC', '\uFEC9'));
		glyphForms.put('\u063A', new GlyphForms('\uFECE', '\uFECF', '\uFED0', '\uFECD'));
		glyphForms.put('\u0641', new GlyphForms('\uFED2', '\uFED3', '\uFED4', '\uFED1'));
		glyphForms.put('\u0642', new GlyphForms('\uFED6', '\uFED7', '\uFED8', '\uFED5'));
		glyphForms.put('\u062B', new GlyphForms('\uFE9A', '\uFE9B', '\uFE9C', '\uFE99'));
		glyphForms.put('\u0635', new GlyphForms('\uFEBA', '\uFEBB', '\uFEBC', '\uFEB9'));
		glyphForms.put('\u0636', new GlyphForms('\uFEBE', '\uFEBF', '\uFEC0', '\uFEBD'));
		glyphForms.put('\u0637', new GlyphForms('\uFEC2', '\uFEC3', '\uFEC4', '\uFEC1'));
		glyphForms.put('\u0643', new GlyphForms('\uFEDA', '\uFEDB', '\uFEDC', '\uFED9'));
		glyphForms.put('\u0645', new GlyphForms('\uFEE2', '\uFEE3', '\uFEE4', '\uFEE1'));
		glyphForms.put('\u0646', new GlyphForms('\uFEE6', '\uFEE7', '\uFEE8', '\uFEE5'));
		glyphForms.put('\u062A', new GlyphForms('\uFE96', '\uFE97', '\uFE98', '\uFE95'));
		// For letters in this table that never join to the following letter, initial repeats
		// isolated and medial repeats final. The shaping step can therefore pick any of the four
		// cases, and only the link to the previous letter changes the glyph.
		glyphForms.put('\u0627', new GlyphForms('\uFE8E', '\uFE8D', '\uFE8E', '\uFE8D'));
		glyphForms.put('\u0644', new GlyphForms('\uFEDE', '\uFEDF', '\uFEE0', '\uFEDD'));
		glyphForms.put('\u0628', new GlyphForms('\uFE90', '\uFE91', '\uFE92', '\uFE8F'));
		glyphForms.put('\u064A', new GlyphForms('\uFEF2', '\uFEF3', '\uFEF4', '\uFEF1'));
		glyphForms.put('\u0633', new GlyphForms('\uFEB2', '\uFEB3', '\uFEB4', '\uFEB1'));
		glyphForms.put('\u0634', new GlyphForms('\uFEB6', '\uFEB7', '\uFEB8', '\uFEB5'));
		glyphForms.put('\u0638', new GlyphForms('\uFEC6', '\uFEC7', '\uFEC8', '\uFEC5'));
		glyphForms.put('\u0632', new GlyphForms('\uFEB0', '\uFEAF', '\uFEB0', '\uFEAF'));
		glyphForms.put('\u0648', new GlyphForms('\uFEEE', '\uFEED', '\uFEEE', '\uFEED'));
		glyphForms.put('\u0629', new GlyphForms('\uFE94', '\uFE93', '\uFE93', '\uFE93'));
		glyphForms.put('\u0649', new GlyphForms('\uFEF0', '\uFEEF', '\uFEF0', '\uFEEF'));
		glyphForms.put('\u0631', new GlyphForms('\uFEAE', '\uFEAD', '\uFEAE', '\uFEAD'));
		glyphForms.put('\u0624', new GlyphForms('\uFE86', '\uFE85', '\uFE86', '\uFE85'));
		glyphForms.put('\u0621', new GlyphForms('\uFE80', '\uFE80', '\uFE80', '\uFE80'));
		glyphForms.put('\u0626', new GlyphForms('\uFE8A', '\uFE8B', '\uFE8C', '\uFE89'));
		glyphForms.put('\u0623', new GlyphForms('\uFE84', '\uFE83', '\uFE84', '\uFE83'));
		glyphForms.put('\u0622', new GlyphForms('\uFE82', '\uFE81', '\uFE82', '\uFE81'));
		glyphForms.put('\u0625', new GlyphForms('\uFE88', '\uFE87', '\uFE88', '\uFE87'));
		glyphForms.put('\u067E', new GlyphForms('\uFB57', '\uFB58', '\uFB59', '\uFB56'));
		glyphForms.put('\u0686', new GlyphForms('\uFB7B', '\uFB7C', '\uFB7D', '\uFB7A'));
		glyphForms.put('\u0698', new GlyphForms('\uFB8B', '\uFB8A', '\uFB8B', '\uFB8A'));
		glyphForms.put('\u06A9', new GlyphForms('\uFB8F', '\uFB90', '\uFB91', '\uFB8E'));
		glyphForms.put('\u06AF', new GlyphForms('\uFB93', '\uFB94', '\uFB95', '\uFB92'));
		glyphForms.put('\u06CC', new GlyphForms('\uFBFD', '\uFEF3', '\uFEF4', '\uFBFC'));
		glyphForms.put('\u06C0', new GlyphForms('\uFBA5', '\uFBA4', '\uFBA5', '\uFBA4'));
	}

	/**
	 * Calls initGlyphForms itself, so it does not depend on shaping having run first. Base letters
	 * are not keys here, so unshapeArabic leaves already-unshaped text unchanged.
	 */
	private static void initGlyphLookup() {
		if (glyphLookup != null)
			return;
		initGlyphForms();
		glyphLookup = new Hashtable();
		for (Character key : glyphForms.keySet()) {
			char letter = key;
			glyphLookup.put(glyphForms.get(letter).initialForm, letter);
			glyphLookup.put(glyphForms.get(letter).finalForm, letter);
			glyphLookup.put(glyphForms.get(letter).medialForm, letter);
			glyphLookup.put(glyphForms.get(letter).isolatedForm, letter);
		}
	}

	private static Boolean contextualFormsSupported = null;

	/**
	 * Draws a two-letter string and the first letter alone into same-sized alpha-only bitmaps and
	 * reports whether their pixels match. The result is cached for the process, and toDisplayText
	 * does its own shaping only when this returns true.
	 */
	public static boolean supportsContextualForms() {
		if (contextualFormsSupported == null) {
			Paint paint = new Paint();
			paint.setARGB(255, 255, 0, 0); // opaque alpha, red color = arbitrary
			// Both bitmaps are only as wide as the single letter, so only the part of each drawing
			// that fits in that width is compared; 30 is both the height and the text baseline.
			int h = 30, w = (int) (paint.measureText("\u0628"));
			Bitmap arabTwo = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
			Bitmap arabOne = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
			Canvas c = new Canvas(arabTwo);
			c.drawText("\u0628\u0647", 0, h, paint);
			c = new Canvas(arabOne);
			c.drawText("\u0628", 0, h, paint);
			contextualFormsSupported = Boolean.valueOf(bitmapsEqual(arabTwo, arabOne));
		}
		return contextualFormsSupported.booleanValue();
	}

	/**
	 * Ties, including empty or all-digit strings, count as Latin.
	 */
	public static boolean isMostlyLatin(String string) {
		return !isMostlyNonLatin(string);
	}

	private static Boolean diacriticWidthBug = null;

	/**
	 * Compares truncated widths of a letter pair with and without a combining mark between them;
	 * any difference marks the platform as mis-measuring marks. The result is cached after the
	 * first call.
	 */
	public static boolean hasDiacriticWidthBug() {
		if (diacriticWidthBug == null) {
			Paint paint = new Paint();
			diacriticWidthBug = (int) paint.measureText("\u0628\u064E\u0628") != (int) paint.measureText("\u0628\u0628");
		}
		return diacriticWidthBug;
	}

	/**
	 * Tags are removed first so attribute names do not count as Latin. Only ASCII letters count as
	 * Latin, and chars above 0x80 count as non-Latin; digits, spaces and punctuation are ignored.
	 * Example: "ab" plus three Arabic letters gives 2 < 3, so true.
	 */
	public static boolean isMostlyNonLatin(String string) {
		string = string.replaceAll("<(\"[^\"]*\"|'[^']*'|[^'\">])*>", "");
		int latin = 0, nonlatin = 0;
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))
				latin++;
			else if (c > 0x80)
				nonlatin++;
		}
		return latin < nonlatin;
	}

	/**
	 * Wrapper for Toast.makeText, uses toDisplayText to display Arabic strings properly
	 */
	public static Toast makeToast(Context context, String text, int duration) {
		// Uses a 16sp text size.
		return makeSizedToast(context, text, 16, duration);
	}

	/**
	 * Wrapper for Toast.makeText, uses toDisplayText to display Arabic strings properly
	 */
	public static Toast makeSizedToast(Context context, String text, int textSize, int duration) {
		Toast toast = Toast.makeText(context, toDisplayText(text), duration);
		// Only below Android R does the code reach into the toast's text view; on R and later the
		// text keeps the system typeface and gravity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			TextView view = (TextView) toast.getView().findViewById(android.R.id.message);
			if (view != null) {
				view.setTypeface(ArabicText.getTypeface(ArabicText.getDefaultFontName()));
				// sp units
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				fixRtlGravity(view, text);
			}
		}
		// The toast is already shown on return, so callers only keep the result to cancel it.
		toast.show();
		return toast;
	}

	/**
	 * Returns null for null input; any char with no entry in glyphLookup passes through unchanged.
	 */
	public static String unshapeArabic(String s) {
		if (s == null)
			return null;
		initGlyphLookup();
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			Character reversed = glyphLookup.get(chars[i]);
			if (reversed != null)
				chars[i] = reversed;
		}
		return new String(chars);
	}

	/**
	 * A view tagged "rtl" is mirrored only when the app language is English. LEFT or no gravity
	 * becomes RIGHT, and RIGHT becomes LEFT; only the CENTER_VERTICAL bit of the old vertical
	 * gravity is kept.
	 */
	private static void fixRtlGravity(TextView view, String text) {
		if (view.getTag() != null && "rtl".equals(view.getTag().toString())) {
			if (AppPreferences.getInstance().isEnglish()) {
				if ((view.getGravity() & Gravity.LEFT) == Gravity.LEFT || view.getGravity() == Gravity.NO_GRAVITY)
					view.setGravity((view.getGravity() & Gravity.CENTER_VERTICAL) | Gravity.RIGHT);
				else if ((view.getGravity() & Gravity.RIGHT) == Gravity.RIGHT)
					view.setGravity((view.getGravity() & Gravity.CENTER_VERTICAL) | Gravity.LEFT);
			}
			// Retagging stops a second pass from mirroring again, and the return below also skips
			// the content-based check for such views.
			view.setTag("rtlFixed");
		}
		if (view.getTag() != null && "rtlFixed".equals(view.getTag().toString()))
			return;
		// Edit fields are excluded, so their alignment does not flip as the user types. Other
		// views move from left or no gravity to right only when isMostlyNonLatin holds for their
		// text.
		if (!(view instanceof EditText)) {
			if (isMostlyNonLatin(text)
					&& ((view.getGravity() & Gravity.LEFT) == Gravity.LEFT || view.getGravity() == Gravity.NO_GRAVITY))
				view.setGravity((view.getGravity() & Gravity.CENTER_VERTICAL) | Gravity.RIGHT);
		}
	}

	public static String getRtlString(int resId) {
		return ArabicText.toDisplayText((String) PlayerApp.getAppResources().getText(resId));
	}

	/**
	 * This method outputs the given string with proper Arabic ordering & shaping, if
	 * needed
	 */
	public static String toDisplayText(String text, int... reshapeColumns) {

		// Null comes back as null; shaping failures come back as an empty string.
		if (text == null)
			return null;

		if (hasDiacriticWidthBug()) {
			StringBuilder builder = new StringBuilder();
			for (char c : text.toCharArray())
				if (c < 0x064B || c > 0x065E)
					builder.append(c);
			text = builder.toString();
		}

		// Digits are localized only when no tag is present, which also leaves numbers inside tag
		// attributes untouched.
		Matcher m = tagPattern.matcher(text);
		if (!m.find())
			text = localizeDigits(text);

		// If the probe reports false, the text is returned after only the mark and digit steps
		// above: no shaping, line splitting or reordering.
		if (!supportsContextualForms()) {
			return text;
		}

		try {
			boolean prevCanBeLinked, nextCanBeLinked;

			initGlyphForms();

			// Replace tags with placeholders so they are not shaped or reordered
			ArrayList<String> tags = new ArrayList<String>();
			// Each tag becomes a placeholder wrapped in newlines. The line splitter then always
			// breaks around it, so no tag is shaped, joined to a letter or moved by bidi
			// reordering; tags are kept in their original order for restoring.
			m = tagPattern.matcher(text);
			while (m.find()) {
				tags.add(m.group());
				text = m.replaceFirst("\n\u205E\n");
				m = tagPattern.matcher(text);
			}
			char[] origArray = text.toCharArray();
			// Shaped glyphs go into origArray while neighbours are read from the unshaped text, so
			// one replacement never changes how the next letter sees its neighbour.
			for (int i = 0; i < text.length(); i++) {
				char letter = text.charAt(i);
				// Letters in the range that have no table entry are left as they are.
				if (((letter >= '\u0621' && letter <= '\u064A')
						|| letter == '\u067E'
						|| letter == '\u0686'
						|| letter == '\u0698'
						|| letter == '\u06A9'
						|| letter == '\u06AF'
						|| letter == '\u06CC'
						|| letter == '\u06C0')
						&& glyphForms.get(letter) != null) {

					// The neighbour searches skip combining marks so a mark between two letters
					// does not break the join. If only marks remain, the last one read is used; it
					// is in neither joining list, so it counts as no link.
					char prevChar = 0;
					for (int j = i - 1; j >= 0; j--) {
						prevChar = text.charAt(j);
						if (!(prevChar >= 0x064B && prevChar <= 0x065E))
							break;
					}
					char nextChar = 0;
					for (int j = i + 1; j < text.length(); j++) {
						nextChar = text.charAt(j);
						if (!(nextChar >= 0x064B && nextChar <= 0x065E))
							break;
					}

					prevCanBeLinked = false;
					nextCanBeLinked = false;

					// A previous letter links only if it joins on both sides, since letters in
					// rightJoiningChars never connect forward. A following letter links if it is
					// in either list.
					if (prevChar != 0 && dualJoiningChars.indexOf(prevChar) >= 0)
						prevCanBeLinked = true;

					if (nextChar != 0 && (dualJoiningChars.indexOf(nextChar) >= 0 || rightJoiningChars.indexOf(nextChar) >= 0))
						nextCanBeLinked = true;

					// Exactly one of the four branches applies. For example, in three letters from
					// dualJoiningChars, the first gets initialForm, the middle medialForm and the
					// last finalForm.
					if (prevCanBeLinked && nextCanBeLinked)
						origArray[i] = glyphForms.get(letter).medialForm;

					if (prevCanBeLinked && !nextCanBeLinked)
						origArray[i] = glyphForms.get(letter).finalForm;

					if (!prevCanBeLinked && nextCanBeLinked)
						origArray[i] = glyphForms.get(letter).initialForm;

					if (!prevCanBeLinked && !nextCanBeLinked)
						origArray[i] = glyphForms.get(letter).isolatedForm;

				}

			}

			String shapedString = new String(origArray);
			shapedString = shapedString.replace('\u200C', ' '); // Replace zero-width
																// non-joiners with spaces
			// Merge lam + alef into the lam-alef ligature glyphs
			shapedString = shapedString.replace(lamAlefMadda, lamAlef);
			// These pairs are matched in shaped form, so this step must follow the shaping loop. A
			// pair with lam's initial form becomes lamAlef, and a pair with lam's medial form
			// becomes lamAlefFinal.
			shapedString = shapedString.replace(lamAlefHamza, lamAlefFinal);

			Vector<String> reshaped = new Vector<String>();
			// Splits into lines. The limit is the first reshapeColumns value, or 40, but never
			// less than where the second bidi run starts. Text with a single run is kept whole.
			while (shapedString.length() > 0) {
				int col = 40;
				if (reshapeColumns.length > 0)
					col = reshapeColumns[0];
				Bidi bidi = new Bidi(shapedString, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
				if (bidi.getRunCount() <= 1) {
					reshaped.add(shapedString);
					break;
				}
				int runLength = Math.max(bidi.getRunStart(1), col);
				int nextStop = shapedString.indexOf('\n');
				// Example: 100 chars, second run at 10, no newline before 40, so the break falls
				// at the last space at or before index 40. If there is no such space, the whole
				// rest becomes one line.
				if (nextStop < 0 || nextStop >= runLength) {
					if (shapedString.length() < runLength)
						nextStop = -1;
					else
						nextStop = shapedString.lastIndexOf(' ', runLength);
				}
				if (nextStop < 0) {
					reshaped.add(shapedString);
					break;
				}
				reshaped.add(shapedString.substring(0, nextStop));
				// The newline or space at the break is consumed here; lines are rejoined with
				// "\n", so a space used as a break comes out as a line break.
				shapedString = shapedString.substring(nextStop + 1);
			}

			StringBuilder out = new StringBuilder();
			for (ListIterator<String> iterator = reshaped.listIterator(); iterator.hasNext();) {
				String line = iterator.next();
				// Only the order of runs within a line changes; characters inside each run stay in
				// logical order.
				Bidi lineBidi = new Bidi(line, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
				if (lineBidi.getRunCount() > 1) {
					byte[] levels = new byte[lineBidi.getRunCount()];
					String[] runs = new String[levels.length];
					for (int i = 0; i < levels.length; i++) {
						levels[i] = (byte) lineBidi.getRunLevel(i);
						runs[i] = line.substring(lineBidi.getRunStart(i), lineBidi.getRunLimit(i));
					}
					Bidi.reorderVisually(levels, 0, runs, 0, levels.length);
					for (int i = 0; i < levels.length; i++)
						out.append(runs[i]);
				} else
					out.append(line);
				if (iterator.hasNext())
					out.append("\n");
			}

			String result = out.toString();
			Pattern p = Pattern.compile("\n\u205E\n");
			m = p.matcher(result);
			// Placeholders are replaced left to right with tags in their original order.
			// quoteReplacement keeps '$' and '\' in tags literal, and the loop stops once the tags
			// run out.
			while (m.find() && tags.size() > 0) {
				result = m.replaceFirst(Matcher.quoteReplacement(tags.get(0)));
				m = p.matcher(result);
				tags.remove(0);
			}
			return result;
		}
		catch (Exception exc) {
			// Any exception anywhere in shaping yields an empty string rather than the input text.
			return "";
		}
	}

	public static String formatJalaliDateTime(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		// Calendar months start at zero, hence the +1. Digits in both the date and the "k:mm" time
		// (hours 1–24) are always made Persian, whatever the language setting.
		String jalaliStr = toJalaliDateString(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH));
		return toPersianDigits(jalaliStr + android.text.format.DateFormat.format(" k:mm", d).toString());
	}

	public static void fixActivity(Activity activity) {
		fixActivityWithFont(activity, ArabicText.getDefaultFontName());
	}

	/**
	 * Only the title is shaped here; every other view is handled by fixViewTree on the window's
	 * decor view.
	 */
	public static void fixActivityWithFont(Activity activity, String font) {
		activity.setTitle(toDisplayText(activity.getTitle().toString()));
		fixViewTree(activity.getWindow().getDecorView(), font);
	}

	public static void fixView(View view) {
		fixViewTree(view, ArabicText.getDefaultFontName());
	}

	/**
	 * Children are fixed before their parent, so each child's text and gravity are done before a
	 * horizontal layout reorders them.
	 */
	public static void fixViewTree(View view, String font) {
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
				fixViewTree(vg.getChildAt(i), font);
			if (view instanceof LinearLayout) {
				LinearLayout ll = (LinearLayout) vg;
				// Reversing the child order mirrors an "rtl"-tagged horizontal row for English.
				// The "rtlFixed" tag that follows stops a later pass from reversing it back.
				if (ll.getOrientation() == LinearLayout.HORIZONTAL && view.getTag() != null && "rtl".equals(view.getTag().toString()) && vg.getChildCount() > 1
						&& AppPreferences.getInstance().isEnglish()) {
					ArrayList<View> views = new ArrayList<View>();
					for (int i = 0; i < ll.getChildCount(); i++)
						views.add(ll.getChildAt(i));
					ll.removeAllViews();
					for (int i = views.size() - 1; i >= 0; i--)
						ll.addView(views.get(i));
					ll.setTag("rtlFixed");
				}

			}
		} else if (view instanceof IconTextView) {
			IconTextView tw = (IconTextView) view;
			String text = getOriginalText(tw);
			// Only the text between {fa-...} tokens is shaped, so the tokens reach Iconify intact;
			// each part is replaced wherever it occurs in the text.
			String[] galleryParts = text.split("\\{fa-[^\\}]*\\}");
			for (String s : galleryParts)
				text = text.replace(s, toDisplayText(s));
			Matcher m = tagPattern.matcher(text);
			if (m.find())
				tw.setText(Html.fromHtml(text, imageGetter, null));
			else
				tw.setText(text);
			tw.setTypeface(ArabicText.getTypeface(font));
			StringUtils.stripHtml(galleryParts.length > 0 ? TextUtils.join("", galleryParts) : text);
			fixRtlGravity(tw, text);
		} else if (view instanceof TextView) {
			TextView tw = (TextView) view;
			String text = tw.getText().toString();
			// HTML is detected on the original text and rendered from the shaped text; plain text
			// is reset only when shaping changed it.
			String shaped = toDisplayText(text);
			Matcher m = tagPattern.matcher(text);
			if (m.find())
				tw.setText(Html.fromHtml(shaped, imageGetter, null));
			else if (shaped != null && !shaped.equals(text))
				tw.setText(shaped);
			tw.setTypeface(ArabicText.getTypeface(font));
			fixRtlGravity(tw, text);
			// Hints go through the same shaping and HTML path as the text.
			if (tw.getHint() != null && !tw.getHint().toString().equals("")) {
				text = tw.getHint().toString();
				m = tagPattern.matcher(text);
				if (m.find())
					tw.setHint(Html.fromHtml(toDisplayText(text), imageGetter, null));
				else
					tw.setHint(toDisplayText(text));
			}
		} else if (view instanceof CheckBox) {
			CheckBox tw = (CheckBox) view;
			String text = tw.getText().toString();
			Matcher m = tagPattern.matcher(text);
			if (m.find())
				tw.setText(Html.fromHtml(toDisplayText(text), imageGetter, null));
			else
				tw.setText(toDisplayText(text));
			tw.setTypeface(ArabicText.getTypeface(font));
			fixRtlGravity(tw, text);
			if (tw.getHint() != null && !tw.getHint().toString().equals("")) {
				text = tw.getHint().toString();
				m = tagPattern.matcher(text);
				if (m.find())
					tw.setHint(Html.fromHtml(toDisplayText(text), imageGetter, null));
				else
					tw.setHint(toDisplayText(text));
			}
		}
	}

	/**
	 * Iconify keeps no copy of the text it was given, so each icon character is turned back into
	 * its {fa-...} token. Size, colour and spin options inside a token are not recovered.
	 */
	private static String getOriginalText(IconTextView view) {
		String text = view.getText().toString();
		for (FontAwesomeIcons icon : FontAwesomeIcons.values())
			text = text.replace(String.valueOf(icon.character()), "{" + icon.key() + "}");
		return text;
	}

	public static void fixHostActivity(BaseDialog dialog) {
		fixHostActivityWithFont(dialog, ArabicText.getDefaultFontName());
	}

	public static void fixHostActivityWithFont(BaseDialog dialog, String font) {
		fixViewTree(dialog.getWindow().getDecorView(), font);
	}

	/**
	 * Replaces each element in place with its shaped form.
	 */
	public static void shapeAll(String texts[]) {
		for (int i = 0; i < texts.length; i++)
			texts[i] = ArabicText.toDisplayText(texts[i]);
	}

	/**
	 * Always includes the currency, and applies formatPrice's divide-by-ten rule.
	 */
	public static String formatNumber(double amount) {
		return formatPrice(amount, true);
	}

	/**
	 * Zero returns the localized "free" label instead of a number, and a minus sign is placed
	 * after the digits. Example with 2 rounding digits: -1234567.891 gives groups "1","234","567",
	 * then "1,234,567.89-" plus the currency. The fraction is truncated, not rounded.
	 */
	public static String formatGroupedNumber(double amount, String currency) {
		if (amount == 0)
			return PlayerApp.getAppContext().getString(StringResourceIds.shop_lbl_free);
		boolean neg = false;
		if (amount < 0) {
			neg = true;
			amount = 0 - amount;
		}
		int integerPart = (int) amount;
		// Group count is (digits − 1) / 3 + 1; walking from the last digit in steps of three fills
		// the groups from the right, so the leftmost group can be short.
		String[] series = new String[(String.valueOf(integerPart).length() - 1) / 3 + 1];
		for (int i = String.valueOf(integerPart).length() - 1; i >= 0; i -= 3)
			series[i / 3] = String.valueOf(integerPart).substring(Math.max(i - 2, 0), i + 1);
		String price = TextUtils.join(",", series);
		int digit = AppPreferences.getInstance().getCurrencyRoundDigits();
		if (integerPart != amount && digit > 0)
			price += String.format(Locale.US, ".%0" + digit + "d", (int) ((amount - integerPart) * Math.pow(10, digit)));
		price += neg ? "-" : "";
		if (currency != null)
			price += " " + currency;
		return localizeDigits(price);
	}

	public static String formatPrice(double amount, boolean showCurrency) {
		AppPreferences prefs = AppPreferences.getInstance();
		String currency = prefs.getCurrency();
		// A currency id of zero or less means the amount is divided by ten before display;
		// normalizeAmount applies the same rule.
		if (prefs.getCurrencyId() <= 0)
			amount /= 10;
		return formatGroupedNumber(amount, showCurrency ? currency : null);
	}

	public static String toPersianDigits(String str) {
		if (str == null)
			return null;
		for (int i = 0; i <= 9; i++)
			str = str.replace((char) (('0') + i), (char) (('\u06F0') + i));
		return str;
	}

	public static String toLatinDigits(String str) {
		if (str == null)
			return null;
		for (int i = 0; i <= 9; i++)
			str = str.replace((char) ('\u06F0' + i), (char) (('0') + i)).replace((char) ('\u0660' + i), (char) (('0') + i));
		return str;
	}

	/**
	 * Compares raw pixel bytes; each buffer is sized height × row bytes, so rows in the same
	 * config and size compare exactly.
	 */
	private static boolean bitmapsEqual(Bitmap a, Bitmap b) {
		ByteBuffer pixelsA = ByteBuffer.allocate(a.getHeight() * a.getRowBytes());
		a.copyPixelsToBuffer(pixelsA);
		ByteBuffer pixelsB = ByteBuffer.allocate(b.getHeight() * b.getRowBytes());
		b.copyPixelsToBuffer(pixelsB);
		return Arrays.equals(pixelsA.array(), pixelsB.array());
	}

	/**
	 * Resolves an img source to a drawable resource of this package, ignoring any extension
	 * ("logo.png" looks up "logo"). Unknown names give null.
	 */
	public static Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Resources resources = context.getResources();
			if (resources == null)
				return null;
			int index = source.lastIndexOf('.');
			if (index >= 0)
				source = source.substring(0, index);
			int resId = resources.getIdentifier(source, "drawable", context.getPackageName());
			if (resId <= 0)
				return null;
			Drawable d = resources.getDrawable(resId);
			// Images wider than the display minus 30 px are scaled down with their aspect ratio
			// kept. Example: display 1080 gives 1050; a 2100×600 image gets factor 0.5 and bounds
			// 1050×300.
			int w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 30;
			if (w > d.getIntrinsicWidth())
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			else {
				float factor = ((float) w / (float) d.getIntrinsicWidth());
				d.setBounds(0, 0, w, (int) (factor * d.getIntrinsicHeight()));
			}
			return d;
		}
	};

	private static final String lamAlefMadda = Character.toString('\uFEDF') + Character.toString('\uFE8E');
	private static final String lamAlefHamza = Character.toString('\uFEE0') + Character.toString('\uFE8E');
	private static final String lamAlef = Character.toString('\uFEFB');
	private static final String lamAlefFinal = Character.toString('\uFEFC');

	/**
	 * Letters that join on both sides. Only these make the following letter take a joined form.
	 */
	private static final String dualJoiningChars = new String(new char[] {
			// medial & initial chars
			'\u062C', '\u062D', '\u062E', '\u0647', '\u0639', '\u063A', '\u0641', '\u0642', '\u062B', '\u0635', '\u0636', '\u0637', '\u0643', '\u0645', '\u0646', '\u062A', '\u0644', '\u0628', '\u064A', '\u0633', '\u0634', '\u0638', '\u067E', '\u0686', '\u06A9', '\u06AF', '\u06CC', '\u0626',

	});

	/**
	 * Letters that join only to the previous letter; they end a connection, so the next letter
	 * starts fresh.
	 */
	private static final String rightJoiningChars = new String(new char[] {
			// final chars
			'\u0627', '\u0623', '\u0625', '\u0622', '\u062F', '\u0630', '\u0631', '\u0632', '\u0648', '\u0624', '\u0629', '\u0649', '\u0698', '\u06C0'

	});

	/**
	 * Name of an asset file loaded through getTypeface.
	 */
	public static String getDefaultFontName() {
		return "IRANSansMobile.ttf";
	}

	/**
	 * Loads and caches the asset on first request for a name; later calls return the same
	 * Typeface.
	 */
	public static Typeface getTypeface(String name) {
		if (!typefaceCache.containsKey(name)) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(), name);
			typefaceCache.put(name, typeface);
		}
		return (Typeface) typefaceCache.get(name);
	}

	/**
	 * Keep in step with formatPrice, which divides by ten under the same currency-id condition.
	 */
	public static double normalizeAmount(double amount) {
		return AppPreferences.getInstance().getCurrencyId() <= 0 ? amount / 10 : amount;
	}

	/**
	 * Empty input and unparseable dates both return an empty string; a parse failure's stack trace
	 * is printed.
	 */
	public static String formatParsedDate(String dateStr) {
		if (StringUtils.isEmpty(dateStr))
			return "";
		Date d;
		try {
			d = PlayerApp.dateFormat.parse(dateStr);
			return formatDate(d);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Persian language gets the Jalali form; every other language gets a Gregorian "yyyy/MM/dd
	 * k:mm" string with ASCII digits.
	 */
	public static String formatDate(Date d) {
		if(AppPreferences.getInstance().getAppLanguage() == AppLanguage.fa)
			return formatJalaliDateTime(d);
		else
			return android.text.format.DateFormat.format( "yyyy/MM/dd k:mm", d).toString();
	}

	/**
	 * Stored by init alongside context.
	 */
	private static SharedPreferences prefs;

	public static String toPersianNumber(int number) {
		return localizeDigits(String.valueOf(number));
	}

	/**
	 * Digits become Persian only when the app is set right-to-left; otherwise the string is
	 * returned as given.
	 */
	public static String localizeDigits(String str) {
		return AppPreferences.getInstance().isRightToLeft() ? toPersianDigits(str) : str;
	}

	/**
	 * Built directly rather than through formatGroupedNumber, which would return the "free" label
	 * for zero.
	 */
	public static String getZeroPrice() {
		return localizeDigits("0 ") + AppPreferences.getInstance().getCurrency();
	}

	/**
	 * Converts a Gregorian year, 1-based month and day to a Jalali date string with Persian
	 * digits. Example: 2000/1/1 gives days 146018; 12 full 33-year cycles add 396 to 979, leaving
	 * 1382; three more years give 1378 with day-of-year 286; 286 − 186 = 100 gives month 7 + 3 =
	 * 10 and day 11, so 1378/10/11.
	 */
	public static String toJalaliDateString(long gy, long gm, long gd) {
		long[] g_d_m = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };

		long jy;
		// Counting starts from a fixed anchor: Jalali year 979 at Gregorian 1600, or year 0 at 621
		// for earlier dates.
		if (gy > 1600) {
			jy = 979;
			gy -= 1600;
		} else {
			jy = 0;
			gy -= 621;
		}
		long gy2 = (gm > 2) ? (gy + 1) : gy;
		// Leap days are counted through gy2, which includes the current year only after February;
		// g_d_m holds cumulative days before each month of a common year.
		long days = (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) - 80 + gd + g_d_m[(int) gm - 1];
		// 12053 days form a 33-year Jalali cycle and 1461 days a four-year span; each step adds
		// whole years and keeps the remainder.
		jy += 33 * (days / 12053);
		days %= 12053;
		jy += 4 * (days / 1461);
		days %= 1461;
		// Inside a four-year span the first year has 366 days; the −1 folds that extra day in
		// before whole 365-day years are counted.
		if (days > 365) {
			jy += ((days - 1) / 365);
			days = (days - 1) % 365;
		}
		// The first six months have 31 days each (186 days in total) and later months 30, so
		// months and days are taken by plain division and remainder.
		long month = days < 186 ? 1 + (days / 31) : 7 + ((days - 186) / 30);
		long day = 1 + (days < 186 ? (days % 31) : ((days - 186) % 30));

		return toPersianDigits(jy + "/" + month + "/" + day);
	}

}
