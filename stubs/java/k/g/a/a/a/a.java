package k.g.a.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for a toast library that no registry serves, under the names the app calls: a toast
 * showing an icon and a text on a coloured background.
 */
public final class a {
    /** Error colour. */
    public static final int f = 0xFFD32F2F;
    /** Success colour. */
    public static final int g = 0xFF388E3C;

    public static c.a a(Context context, CharSequence text, Drawable icon, int tintColor, int backgroundColor,
            int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(backgroundColor);
        layout.setPadding(24, 16, 24, 16);
        ImageView image = new ImageView(context);
        if (icon != null) {
            icon = icon.mutate();
            icon.setTint(tintColor);
        }
        image.setImageDrawable(icon);
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(tintColor);
        layout.addView(image);
        layout.addView(message);
        toast.setView(layout);
        return new c.a(toast);
    }
}
