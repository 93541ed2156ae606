/*
 * Dialog fragment for entering a text value about a record. newInstance stores the record id,
 * title and starting value in the fragment's arguments so they survive recreation, and
 * onCreateDialog reads them back to build an AlertDialog around one EditText. The listener is a
 * plain field, not an argument, so after recreation it is null until set again, and OK then does
 * nothing.
 */
package com.zaldalor.shipping.ui.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for a line of text about a record; OK hands the record's id and the text to the listener.
 */
public class ArlTextualInputDialog extends DialogFragment {
    private static final String recordIdArgument = "recordId";
    private static final String titleArgument = "title";
    private static final String valueArgument = "value";
    private OnValueEnteredListener listener;

    public interface OnValueEnteredListener {
        void onValueEntered(String recordId, String value);
    }

    public static ArlTextualInputDialog newInstance(String recordId, String title, String value) {
        Bundle arguments = new Bundle();
        arguments.putString(recordIdArgument, recordId);
        arguments.putString(titleArgument, title);
        arguments.putString(valueArgument, value);
        ArlTextualInputDialog dialog = new ArlTextualInputDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setOnValueEnteredListener(OnValueEnteredListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText input = new EditText(getActivity());
        input.setText(getArguments().getString(valueArgument));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(titleArgument))
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        // The record id is read from the arguments at click time and the text is
                        // taken as typed, so an empty entry arrives as an empty string, not null.
                        listener.onValueEntered(getArguments().getString(recordIdArgument), input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
