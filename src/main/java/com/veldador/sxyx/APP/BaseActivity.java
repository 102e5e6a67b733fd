package com.veldador.sxyx.APP;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veldador.sxyx.dialog.DialogHelper;

public abstract class BaseActivity extends AppCompatActivity {

    private Dialog loadingDialog;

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
        loading(false);
        super.onDestroy();
    }
}
