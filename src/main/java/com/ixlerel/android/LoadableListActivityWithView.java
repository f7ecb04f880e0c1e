/*
 * List screen that starts out showing a spinner and loading text while content loads, and lets
 * callers replace that area with their own view.
 */
package com.ixlerel.android;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadableListActivityWithView extends ListActivity {
    private ProgressBar emptyProgress;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests made
        // after content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.loadable_list_activity_with_view);

        emptyProgress = (ProgressBar) findViewById(R.id.empty_progress);
        emptyText = (TextView) findViewById(R.id.empty_text);

        setLoadingView();
    }

    public void setLoadingView() {
        emptyProgress.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.loading);
    }

    public void setEmptyView(View view) {
        LinearLayout parent = (LinearLayout) findViewById(R.id.loadableListHolder);
        // Clears the holder first so repeated calls replace rather than stack views; passing null
        // just leaves it empty.
        parent.removeAllViews();
        if (view != null) {
            parent.addView(view);
        }
    }
}
