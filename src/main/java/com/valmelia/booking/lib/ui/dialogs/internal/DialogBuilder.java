/*
 * Declares a chainable builder for dialogs with a title, message, custom view and positive and
 * negative buttons, along with a factory that returns the Android-backed builder.
 */
package com.valmelia.booking.lib.ui.dialogs.internal;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valmelia.booking.lib.R;

public interface DialogBuilder {

    Context getContext();

    DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener);

    DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

    DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

    /**
     * Ends the chain; the setters only configure the builder.
     */
    Dialog create();

    DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

    DialogBuilder setView(View view);

    DialogBuilder setCancelable(boolean value);

    DialogBuilder setTitle(CharSequence text);

    DialogBuilder setTitle(int textId);

    DialogBuilder setCustomTitle(View view);

    DialogBuilder setMessage(int textId);

    DialogBuilder setMessage(CharSequence text);

    DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

    class DialogBuilderFactory {
        /**
         * Wraps a new AlertDialog.Builder that uses the library's alert dialog theme.
         */
        public static DialogBuilder create(Context context) {
            return new AndroidNativeDialogBuilder(new AlertDialog.Builder(context, R.style.Echo_AlertDialogTheme));
        }
    }
}
