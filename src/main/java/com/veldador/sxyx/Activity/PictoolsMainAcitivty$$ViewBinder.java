/*
 * Binds PictoolsMainAcitivty's views for ButterKnife. bind finds viewPager and tabLo by id in
 * source, fails if either is missing, and casts each into the target's field. unbind sets both
 * fields back to null.
 */
package com.veldador.sxyx.Activity;

import android.view.View;

import butterknife.ButterKnife;

import com.veldador.sxyx.R;

public class PictoolsMainAcitivty$$ViewBinder<T extends PictoolsMainAcitivty> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabLo, "field 'tabLo'");
    target.tabLo = finder.castView(view, R.id.tabLo, "field 'tabLo'");
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.tabLo = null;
  }
}
