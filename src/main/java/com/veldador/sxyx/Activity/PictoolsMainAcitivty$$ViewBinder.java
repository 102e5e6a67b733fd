package com.veldador.sxyx.Activity;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.veldador.sxyx.R;

/**
 * Binds viewPager and tabLo by id. findRequiredView throws when the layout lacks either id, so
 * both must stay in the layout.
 */
public class PictoolsMainAcitivty$$ViewBinder<T extends PictoolsMainAcitivty> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ViewPager2) finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = (View) finder.findRequiredView(source, R.id.tabLo, "field 'tabLo'");
    target.tabLo = (TabLayout) finder.castView(view, R.id.tabLo, "field 'tabLo'");
  }

  @Override
  public void unbind(T target) {
    // Nulls both views so the activity does not keep them after unbinding.
    target.viewPager = null;
    target.tabLo = null;
  }
}
