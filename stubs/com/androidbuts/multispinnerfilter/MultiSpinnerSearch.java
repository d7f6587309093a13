// Stand-in for multispinnerfilter's MultiSpinnerSearch: a text view that opens a multi-choice dialog when tapped.
package com.androidbuts.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MultiSpinnerSearch extends TextView {

    private static final String DEFAULT_TEXT = "Select Tags";

    private List<KeyPairBoolData> items = new ArrayList<>();
    private SpinnerListener listener;

    public MultiSpinnerSearch(Context context) {
        this(context, null);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(DEFAULT_TEXT);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChoices();
            }
        });
    }

    // Keeps the list itself: it is read only when the view is tapped. Any limit is left unapplied.
    public void setItems(List<KeyPairBoolData> items, int limit, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
    }

    private void showChoices() {
        final List<KeyPairBoolData> shown = new ArrayList<>(items);
        String[] names = new String[shown.size()];
        final boolean[] checked = new boolean[shown.size()];
        for (int i = 0; i < shown.size(); i++) {
            names[i] = shown.get(i).getName();
            checked[i] = shown.get(i).isSelected();
        }
        // A plain multi-choice dialog with no search field, unlike the library's dialog, where
        // typing filters the choices.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> selectedNames = new ArrayList<>();
                        for (int i = 0; i < shown.size(); i++) {
                            shown.get(i).setSelected(checked[i]);
                            if (checked[i]) {
                                selectedNames.add(shown.get(i).getName());
                            }
                        }
                        setText(selectedNames.isEmpty() ? DEFAULT_TEXT : String.join(", ", selectedNames));
                        if (listener != null) {
                            listener.onItemsSelected(items);
                        }
                    }
                })
                .show();
    }
}
