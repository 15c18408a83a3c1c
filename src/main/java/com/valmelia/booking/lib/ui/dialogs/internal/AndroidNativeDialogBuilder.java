/*
 * Adapts the support-library AlertDialog.Builder to the DialogBuilder interface by forwarding each
 * call to the wrapped builder.
 */
package com.valmelia.booking.lib.ui.dialogs.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Every setter returns this wrapper instead of the AlertDialog.Builder, so chained calls stay on
 * the DialogBuilder type.
 */
public class AndroidNativeDialogBuilder implements DialogBuilder
{
    private AlertDialog.Builder builder;

    public AndroidNativeDialogBuilder(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public Context getContext() {
        return builder.getContext();
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        builder.setOnCancelListener(onCancelListener);
        return this;
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    /**
     * Returns AlertDialog, a narrower type than the Dialog the interface requires.
     */
    public AlertDialog create() {
        return builder.create();
    }

    /**
     * The resource id is passed through; the wrapped builder resolves the string.
     */
    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    /**
     * Replaces the dialog's content area with the given view, which is how a custom picker such as
     * the time picker can be hosted.
     */
    public DialogBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public DialogBuilder setCancelable(boolean value) {
        builder.setCancelable(value);
        return this;
    }

    public DialogBuilder setTitle(CharSequence text) {
        builder.setTitle(text);
        return this;
    }

    public DialogBuilder setTitle(int textId) {
        builder.setTitle(textId);
        return this;
    }

    public DialogBuilder setCustomTitle(View view) {
        builder.setCustomTitle(view);
        return this;
    }

    public DialogBuilder setMessage(int textId) {
        builder.setMessage(textId);
        return this;
    }

    public DialogBuilder setMessage(CharSequence text) {
        builder.setMessage(text);
        return this;
    }

    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }
}
