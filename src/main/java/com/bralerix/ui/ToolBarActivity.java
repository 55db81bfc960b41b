package com.bralerix.ui;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * A screen with a toolbar layout: it sets the layout from getLayoutId() and goes back when the
 * toolbar's home button is tapped.
 */
public abstract class ToolBarActivity extends BaseActivity {

    /** The screen's layout, 0 when the screen sets its content itself. */
    protected int getLayoutId() {
        return getLayoutRes();
    }

    /** Same as getLayoutId, for screens that override this name. */
    protected int getLayoutRes() {
        return 0;
    }

    /** The toolbar's home button was tapped. */
    protected void onHomeClick() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = getLayoutId();
        if (layout != 0) {
            setContentView(layout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
