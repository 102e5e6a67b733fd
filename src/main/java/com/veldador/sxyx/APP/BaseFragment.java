/*
 * Base fragment: inflates getLayoutId() without attaching it, then calls initViews once the view
 * exists, so $ lookups work there.
 */
package com.veldador.sxyx.APP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // false: the fragment manager attaches the view to container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void success(Object... values);

    public abstract void error(Object... values);

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        // Searches the fragment's root view, so it works only between onCreateView and the view's
        // destruction; getView() is null outside that.
        return (T) getView().findViewById(id);
    }
}
