/*
 * Builds a single-choice AlertDialog whose localized labels match KEYS by index. The preselected
 * row comes from the fragment argument. A tap reports the key at the tapped index to the callback
 * and then closes the dialog.
 */
package com.tencent.aisee.views;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tencent.aisee.R;

/**
 * Lets the user pick an urgency: "Low", "Middle" or "High". Opens on the key in the argument
 * "urgency_key" and hands the picked key to the callback.
 */
public class UrgencySelectDialog extends DialogFragment {
    /**
     * The order must stay the same as labels in onCreateDialog, because the tapped index is looked
     * up in this array.
     */
    private static final String[] KEYS = {"Low", "Middle", "High"};

    public interface UrgencySelectCallback {
        void onUrgencyDegreeSelect(String degree);
    }

    private UrgencySelectCallback callback;

    public void setCallback(UrgencySelectCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String current = getArguments() == null ? null : getArguments().getString("urgency_key");
        // A missing or unknown key gives -1, which leaves no row checked.
        int checked = java.util.Arrays.asList(KEYS).indexOf(current);
        String[] labels = {getString(R.string.urgency_low), getString(R.string.urgency_middle), getString(R.string.urgency_high)};
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    if (callback != null) {
                        callback.onUrgencyDegreeSelect(KEYS[which]);
                    }
                    // Dismisses even when no callback is set, in which case the pick is simply
                    // dropped.
                    dismiss();
                })
                .create();
    }
}
