/*
 * Shows a dislike dialog whose list holds the leaf filter words of a tree of FilterWord options,
 * flattened once in the constructor. onCreate binds an inner adapter over that flat list to the
 * list view whose id getTTDislikeListViewIds also returns. A tap dismisses the dialog and passes
 * the tapped word to the listener. The listener is read at tap time, so it can be set any time
 * before a tap.
 */
package com.mellador.unionsdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.mellador.unionsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CustomDislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Holds only words without second options: a parent that has second options is replaced by its
     * leaves and is never listed itself. It is never null, because flatten always returns a list.
     */
    final List<FilterWord> filteredWords;
    private FilterWordListener listener;

    public CustomDislikeDialog(@NonNull Context context, List<FilterWord> filterWords) {
        super(context);
        this.filteredWords = flatten(filterWords);
    }

    public void setListener(FilterWordListener listener) {
        this.listener = listener;
    }

    /**
     * Walks the tree depth first and keeps order, so [A, B{B1, B2}, C] becomes [A, B1, B2, C]. A
     * null list at any depth adds nothing.
     */
    private List<FilterWord> flatten(List<FilterWord> words) {
        List<FilterWord> result = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    result.addAll(flatten(word.getOptions()));
                } else {
                    result.add(word);
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TTDislikeListView lvDislike = findViewById(R.id.lv_dislike_custom);

        FilterAdapter adapter = new FilterAdapter();
        lvDislike.setAdapter(adapter);
        lvDislike.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed on every tap, even when no listener is set.
                CustomDislikeDialog.this.dismiss();
                if (listener != null) {
                    FilterWord item = null;
                    try {
                        // If the lookup throws, item stays null and the listener is still called,
                        // with null.
                        item = (FilterWord) adapterView.getAdapter().getItem(i);
                    } catch (Throwable ignore) { }
                    listener.onFilterWordSelected(item);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public interface FilterWordListener {
        void onFilterWordSelected(FilterWord word);
    }

    class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // filteredWords is never null after construction, so this is the flattened size.
            return filteredWords == null ? 0 : filteredWords.size();
        }

        @Override
        public Object getItem(int i) {
            return filteredWords == null ? null : filteredWords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterWord filterWord = (FilterWord) getItem(i);

            // A new TextView is built for every row, and the recycled view argument is not reused.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());

            return textView;
        }
    }
}
