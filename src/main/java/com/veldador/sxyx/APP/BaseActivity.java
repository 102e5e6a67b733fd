/*
 * Base screen: onCreate inflates the subclass's layout and then calls initViews, so views can be
 * looked up there with $. Subclasses report results through success and error. One loading dialog
 * and one subscription belong to the screen, and onDestroy releases both.
 */
package com.veldador.sxyx.APP;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veldador.sxyx.dialog.DialogHelper;

import rx.Subscription;

public abstract class BaseActivity extends AppCompatActivity {

    private Dialog loadingDialog;

    /** A request of this screen's that is released when the screen is destroyed. */
    protected Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    public abstract int getLayoutId();

    protected abstract void initViews();

    public abstract void success(Object... values);

    public abstract void error(Object... values);

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * Shows or hides the loading dialog; one dialog at most.
     */
    public void loading(boolean show) {
        if (show) {
            // Showing twice keeps the first dialog, and a closing screen gets none.
            if (loadingDialog == null && !isFinishing()) {
                loadingDialog = DialogHelper.showLoading(this);
            }
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the screen goes, so the dialog is not left attached to a destroyed
        // window.
        loading(false);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
