package com.soldedor.buzhigk.view.pulltorefreshview;

import android.view.View;

/**
 * Exposes both a public and an internal setter for the same empty view.
 */
public abstract interface EmptyViewMethodAccessor
{
  public abstract void setEmptyView(View emptyView);

  public abstract void setEmptyViewInternal(View emptyView);
}
