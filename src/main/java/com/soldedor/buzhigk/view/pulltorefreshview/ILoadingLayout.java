/*
 * Declares the setters a loading layout offers for its pull, release, refreshing and last-updated
 * label texts, its loading drawable and the typeface of its text.
 */
package com.soldedor.buzhigk.view.pulltorefreshview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout
{
  void setLastUpdatedLabel(CharSequence label);

  void setLoadingDrawable(Drawable drawable);

  void setPullLabel(CharSequence pullLabel);

  void setRefreshingLabel(CharSequence refreshingLabel);

  void setReleaseLabel(CharSequence releaseLabel);

  void setTextTypeface(Typeface typeface);
}
