/*
 * Shows text as a view of the same length in which every character reads '*', while the source
 * text itself stays unchanged.
 */
package two.factor.authenticator.generator.code.Utils;

import android.view.View;

/**
 * Masks every character of the text with '*'.
 */
public class PasswordTransformationMethod extends android.text.method.PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    private static class PasswordCharSequence implements CharSequence {
        private final CharSequence mSource;

        public PasswordCharSequence(CharSequence source) {
            mSource = source;
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        /**
         * Keeping the source length lines up cursor and selection positions with the real text.
         */
        @Override
        public int length() {
            return mSource.length();
        }

        /**
         * A slice stays masked because it wraps the matching part of the source.
         */
        @Override
        public CharSequence subSequence(int start, int end) {
            return new PasswordCharSequence(mSource.subSequence(start, end));
        }

        @Override
        public String toString() {
            // Builds one '*' per character, so "abc" gives "***".
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length(); i++) {
                builder.append(charAt(i));
            }
            return builder.toString();
        }
    }
}
