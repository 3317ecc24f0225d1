/*
 * Wraps one target whose real type depends on the method called: append casts it to StringBuilder,
 * isRtlText to TextDirectionHeuristic, appendChar and appendQuotedString to CharArrayBuilder, and
 * the menu callbacks to ToolbarCallbacks, so calling a method that does not match the constructed
 * target throws ClassCastException. The mutable first flag serves each role differently: a
 * no-separator-yet marker for append, the fallback answer of isRtlText, and a re-entrancy guard in
 * onCloseMenu.
 */
package app.coroutine;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import appbar.ToolbarCallbacks;
import collection.IntAppender;
import collection.IntSink;
import json.JsonEscapes;
import text.TextDirectionHeuristic;
import text.TextDirectionHeuristics;

public class JsonStringWriter implements MenuPresenter.Callback, IntAppender {
	public boolean first;
	public final Object target;

	public JsonStringWriter(final Object target) {
		this.target = target;
	}

	public JsonStringWriter(final String s, boolean b) {
		this.first = b;
		this.target = s;
	}

	public JsonStringWriter(final Object o, final boolean first) {
		this.target = o;
		this.first = first;
	}

	public JsonStringWriter(final TextDirectionHeuristic textDirectionHeuristic, final boolean first) {
		this(textDirectionHeuristic);
		this.first = first;
	}

	/**
	 * Writes a comma-space separator before each int except the first, so appending 1, 2, 3 to an
	 * empty builder gives "1, 2, 3".
	 */
	@Override
	public void append(final IntSink intSink, final int i) {
		final StringBuilder sb = (StringBuilder) this.target;
		if (this.first) {
			this.first = false;
		} else {
			sb.append(", ");
		}
		sb.append(i);
	}

	public boolean isFirst() {
		return this.first;
	}

	/**
	 * Scans the first i characters for the first strong direction: RIGHT_TO_LEFT,
	 * RIGHT_TO_LEFT_ARABIC, RLE or RLO return true, LEFT_TO_RIGHT, LRE or LRO return false, and
	 * when none appears (for example "123", all EUROPEAN_NUMBER) or the target is null, the first
	 * flag is returned; i must lie between 0 and the length.
	 */
	public boolean isRtlText(final CharSequence charSequence, final int i) {
		if (charSequence != null && i >= 0 && charSequence.length() - i >= 0) {
			final TextDirectionHeuristic textDirectionHeuristic = (TextDirectionHeuristic) this.target;
			if (textDirectionHeuristic == null) {
				return this.isFirst();
			}
			textDirectionHeuristic.getClass();
			// 0 = RTL found, 1 = LTR found, 2 = still unknown
			int j = 2;
			for (int index = 0; index < i && j == 2; index++) {
				final byte directionality = Character.getDirectionality(charSequence.charAt(index));
				final JsonStringWriter defaultWriter = TextDirectionHeuristics.defaultInstance;
				if (directionality != 0) {
					if (directionality == 1 || directionality == 2) {
						j = 0;
						continue;
					}
					switch (directionality) {
						case 14:
						case 15:
							// LRE and LRO break out of the switch and fall through to j = 1, the
							// same as LEFT_TO_RIGHT.
							break;
						case 16:
						case 17:
							j = 0;
							continue;
						default:
							j = 2;
							continue;
					}
				}
				j = 1;
			}
			if (j != 0) {
				if (j != 1) {
					return this.isFirst();
				}
				return false;
			} else {
				return true;
			}
		}
		com.google.android.gms.internal.ads.g_2.u();
		return false;
	}

	public void markNotFirst() {
		this.first = false;
	}

	public void appendChar(final char c) {
		final CharArrayBuilder charArrayBuilder = (CharArrayBuilder) this.target;
		charArrayBuilder.ensureCapacity(charArrayBuilder.length, 1);
		((char[]) charArrayBuilder.buffer)[charArrayBuilder.length++] = c;
	}

	/**
	 * Reserves room for the string plus two quotes and bulk-copies it; if no copied char has a
	 * nonzero escapeMarkers entry, only the closing quote is added, so "ab" grows the builder by
	 * four chars.
	 */
	public void appendQuotedString(final String s) {
		s.getClass();
		final CharArrayBuilder charArrayBuilder = (CharArrayBuilder) this.target;
		int b = s.length() + 2;
		charArrayBuilder.ensureCapacity(charArrayBuilder.length, b);
		final char[] array = (char[]) charArrayBuilder.buffer;
		final int start = charArrayBuilder.length;
		final int contentStart = start + 1;
		array[start] = '\"';
		final int length = s.length();
		s.getChars(0, length, array, contentStart);
		b = length + contentStart;
		// Fast path: the raw copy stands unless some character needs escaping
		for (int i = contentStart; i < b; ++i) {
			final char current = array[i];
			if (current < JsonEscapes.escapeMarkers.length && JsonEscapes.escapeMarkers[current] != 0) {
				// Rewrite from the first character that needs escaping
				for (int inputLength = s.length(), j = i - contentStart; j < inputLength; ++j) {
					charArrayBuilder.ensureCapacity(i, 2);
					final char ch = s.charAt(j);
					if (ch < JsonEscapes.escapeMarkers.length) {
						final byte marker = JsonEscapes.escapeMarkers[ch];
						if (marker != 0) {
							// Marker 1 means a multi-char replacement taken from escapeStrings;
							// any other nonzero marker is written as a backslash followed by the
							// marker itself as a char.
							if (marker == 1) {
								final String replacement = JsonEscapes.escapeStrings[ch];
								replacement.getClass();
								charArrayBuilder.ensureCapacity(i, replacement.length());
								replacement.getChars(0, replacement.length(), (char[]) charArrayBuilder.buffer, i);
								i = charArrayBuilder.length = replacement.length() + i;
								continue;
							}
							((char[]) charArrayBuilder.buffer)[i] = '\\';
							((char[]) charArrayBuilder.buffer)[i + 1] = (char) marker;
							i += 2;
							charArrayBuilder.length = i;
							continue;
						}
						((char[]) charArrayBuilder.buffer)[i++] = ch;
					} else {
						((char[]) charArrayBuilder.buffer)[i++] = ch;
					}
				}
				charArrayBuilder.ensureCapacity(i, 1);
				((char[]) charArrayBuilder.buffer)[i] = '\"';
				charArrayBuilder.length = i + 1;
				return;
			}
		}
		array[b] = '\"';
		charArrayBuilder.length = b + 1;
	}

	public void clearState() {
	}

	@Override
	public boolean onOpenSubMenu(final MenuBuilder menuBuilder) {
		((ToolbarCallbacks) this.target).windowCallback.onMenuOpened(108, menuBuilder);
		return true;
	}

	public void release() {
	}

	@Override
	public void onCloseMenu(final MenuBuilder menuBuilder, final boolean b) {
		final ToolbarCallbacks toolbarCallbacks = (ToolbarCallbacks) this.target;
		// Guards against re-entrant calls while the menus are being dismissed
		if (this.first) {
			return;
		}
		// Raised before dismissPopupMenus so a nested onCloseMenu caused by the dismissal returns
		// early, and lowered after onPanelClosed.
		this.first = true;
		toolbarCallbacks.decorToolbar.toolbar.dismissPopupMenus();
		toolbarCallbacks.windowCallback.onPanelClosed(108, menuBuilder);
		this.first = false;
	}
}
