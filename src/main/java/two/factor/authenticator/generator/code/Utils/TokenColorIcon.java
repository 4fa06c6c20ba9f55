package two.factor.authenticator.generator.code.Utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import java.util.Locale;

/**
 * Fallback token icon: the first letter of a text on a round background whose colour is picked
 * from the text, so the same issuer always gets the same colour.
 */
public class TokenColorIcon {
    private static final int[] COLORS = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5, 0xFF039BE5,
            0xFF00ACC1, 0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFC0CA33, 0xFFFDD835, 0xFFFFB300,
            0xFFFB8C00, 0xFFF4511E, 0xFF6D4C41};

    private final String letter;
    private final int color;

    public TokenColorIcon(String text) {
        String trimmed = text == null ? "" : text.trim();
        letter = trimmed.isEmpty() ? "" : trimmed.substring(0, 1).toUpperCase(Locale.getDefault());
        color = COLORS[Math.abs(trimmed.toLowerCase(Locale.US).hashCode() % COLORS.length)];
    }

    public void apply(TextView textView) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        textView.setBackground(background);
        textView.setTextColor(Color.WHITE);
        textView.setText(letter);
    }
}
