/*
 * Declares two setters for an empty View: a public one and an internal one.
 */
package com.soldedor.buzhigk.view.pulltorefreshview;

import android.view.View;

public interface EmptyViewMethodAccessor
{
  void setEmptyView(View emptyView);

  void setEmptyViewInternal(View emptyView);
}
