package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's ContextCompat under its shrunk name {@code a_2}: hands on to
 * {@link ContextCompat}.
 */
public final class a_2 {
    private a_2() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
