/*
 * Connects LoginActivity's view fields to the views in its layout by resource id, and routes
 * clicks on the login button to onViewClicked. bind looks each view up in source, casts it to the
 * field's type, and assigns it straight onto the target. unbind nulls the same fields.
 */
package com.veldador.sxyx.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.veldador.sxyx.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The login button view is both stored in a field and given the click listener, so it is
        // looked up once and reused.
        view = finder.findRequiredView(source, R.id.bt_login, "field 'login' and method 'onViewClicked'");
        target.login = finder.castView(view, R.id.bt_login, "field 'login'");
        // DebouncingOnClickListener drops a repeat click that arrives before it re-enables, so a
        // fast double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tv_version = finder.castView(finder.findRequiredView(source, R.id.tv_version, "field 'tv_version'"), R.id.tv_version, "field 'tv_version'");
        target.et_login_username = finder.castView(finder.findRequiredView(source, R.id.et_login_username, "field 'et_login_username'"), R.id.et_login_username, "field 'et_login_username'");
        target.et_login_password = finder.castView(finder.findRequiredView(source, R.id.et_login_password, "field 'et_login_password'"), R.id.et_login_password, "field 'et_login_password'");
        target.bt_pwd_clear = finder.castView(finder.findRequiredView(source, R.id.bt_pwd_clear, "field 'bt_pwd_clear'"), R.id.bt_pwd_clear, "field 'bt_pwd_clear'");
        target.bt_username_clear = finder.castView(finder.findRequiredView(source, R.id.bt_username_clear, "field 'bt_username_clear'"), R.id.bt_username_clear, "field 'bt_username_clear'");
        target.ssss = finder.castView(finder.findRequiredView(source, R.id.ssss, "field 'ssss'"), R.id.ssss, "field 'ssss'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field bind set, so the activity holds no view references after unbinding.
        target.login = null;
        target.tv_version = null;
        target.et_login_username = null;
        target.et_login_password = null;
        target.bt_pwd_clear = null;
        target.bt_username_clear = null;
        target.ssss = null;
    }
}
