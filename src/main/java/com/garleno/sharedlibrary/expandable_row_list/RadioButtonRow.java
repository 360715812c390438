/*
 * A row with a radio group built from a list of options. A tap on a button reports its index and
 * text to the callbacks, and updateDescription asks the callbacks for the current value, shows it
 * and checks its button.
 */
package com.garleno.sharedlibrary.expandable_row_list;

import android.widget.*;

import java.util.ArrayList;

public class RadioButtonRow extends Row {
    private final RadioButtonRowCallbacks callbacks;
    private final RadioGroup group;
    private final ArrayList<String> shownOptions = new ArrayList<>();

    RadioButtonRow(ExpandableRowListView list, String title, ArrayList<String> options, RadioButtonRowCallbacks callbacks) {
        super(list, title, 2);
        this.callbacks = callbacks;
        content.addView(group = new RadioGroup(getContext()));
        updateOptions(options);
    }

    public void updateOptions(ArrayList<String> newOptions) {
        // When the lists are equal the buttons are kept, so repeated calls with the same options
        // do not clear the checked button.
        if (shownOptions.equals(newOptions)) {
            return;
        }
        shownOptions.clear();
        shownOptions.addAll(newOptions);
        group.removeAllViews();
        for (int i = 0; i < newOptions.size(); i++) {
            int index = i;
            RadioButton button = new RadioButton(getContext());
            button.setText(newOptions.get(i));
            button.setOnClickListener(view -> callbacks.onSelect(index, shownOptions.get(index)));
            group.addView(button);
        }
    }

    public void updateDescription() {
        String value = callbacks.getCurrentValue(shownOptions);
        setDescription(value);
        // The index into shownOptions is also the child index in the group, since the buttons were
        // added in that order. A value not in the list gives -1 and leaves the checked button as
        // it was.
        int index = shownOptions.indexOf(value);
        if (index >= 0) {
            ((RadioButton) group.getChildAt(index)).setChecked(true);
        }
    }
}
