/*
 * Wraps a shared base layout in a ScrollView and lets callers add a named content layout into that
 * layout's inner container.
 */
package com.ss.union.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.ss.union.gamecommon.util.ResourceHelper;

public class BaseContainerLayout extends ScrollView {

  public BaseContainerLayout(Context context) {
    this(context, null);
  }

  public BaseContainerLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BaseContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateLayout();
  }

  private void inflateLayout() {
    LayoutInflater.from(getContext())
        .inflate(ResourceHelper.getInstance().getResourceId("layout", "lg_tt_ss_base_container"), this, true);
  }

  public void setContentLayout(String layoutResName) {
    int layoutRes = ResourceHelper.getInstance().getResourceId("layout", layoutResName);
    ViewGroup container =
        (ViewGroup) findViewById(ResourceHelper.getInstance().getResourceId("id", "lg_content_container"));
    // Passing the container as parent attaches the new views to it, so repeated calls append
    // instead of replacing; the base layout inflated in the constructor must supply
    // lg_content_container.
    LayoutInflater.from(getContext()).inflate(layoutRes, container);
  }
}
