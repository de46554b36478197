package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the support library's AlertDialog under its shrunk name {@code c}, with its
 * builder {@code c.a_2}. The dialog is a real {@link AlertDialog}; the builder keeps what the
 * sources set and hands it to that dialog when {@link a_2#c()} creates it.
 */
public class c extends AlertDialog {

    protected c(Context context) {
        super(context);
    }

    /** The builder: {@code a(int)} title, {@code a(View)} view, {@code b(CharSequence)} message,
     * {@code a}/{@code b(OnClickListener)} positive/negative button, {@code a(OnCancelListener)},
     * {@code c()} create. */
    public static class a_2 {
        private final Context context;
        private int titleId;
        private CharSequence message;
        private View view;
        private DialogInterface.OnClickListener positive;
        private DialogInterface.OnClickListener negative;
        private DialogInterface.OnCancelListener cancelListener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public a_2 a(View view) {
            this.view = view;
            return this;
        }

        public a_2 b(CharSequence message) {
            this.message = message;
            return this;
        }

        public a_2 a(DialogInterface.OnClickListener listener) {
            this.positive = listener;
            return this;
        }

        public a_2 b(DialogInterface.OnClickListener listener) {
            this.negative = listener;
            return this;
        }

        public a_2 a(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public c c() {
            c dialog = new c(context);
            if (titleId != 0) {
                dialog.setTitle(titleId);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (positive != null) {
                dialog.setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), positive);
            }
            if (negative != null) {
                dialog.setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), negative);
            }
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }
    }
}
