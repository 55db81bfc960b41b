package com.bralerix.ikeyboarduirestruct.pageddragdropgrid;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/** A keyboard menu grid of names, one of which is checked; a tap on one calls onPick. */
public abstract class SingleChoiceGrid {

    protected final GridView gridView;
    protected final ArrayAdapter<String> adapter;

    SingleChoiceGrid(Context context, int columns) {
        gridView = new GridView(context);
        gridView.setNumColumns(columns);
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(view, position);
            }
        });
    }

    abstract void onPick(View view, int position);

    public View getView() {
        return gridView;
    }
}
