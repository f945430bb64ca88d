package app.profile;

import android.text.InputFilter;
import android.text.Spanned;

// Drops a whitespace character typed at the end of the input
public class TrailingWhitespaceFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // Only the last character is checked: "ab " becomes "ab", while "a b" stays.
        if (end > start && Character.isWhitespace(source.charAt(end-1))) {
            return source.subSequence(start, end-1);
        }
        // Null keeps the source as typed.
        return null;
    }
}
