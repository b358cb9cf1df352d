/*
 * Runnable that, when run, makes one report call on its owner chosen by reportType and logs any
 * unknown type.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;

class ReportRunnable
  implements Runnable
{
  final a owner;
  Context context;
  int reportType;

  public ReportRunnable(a owner, Context context, int reportType)
  {
    this.owner = owner;
    this.context = context;
    this.reportType = reportType;
  }

  // reportType 1 and 2 pick which report the owner sends
  @Override
  public void run()
  {
    switch (this.reportType)
    {
    default:
      com.tencent.android.tpush.a.a.h("MessageManager", "unknown report type");
      return;
    case 1:
      a.access$4200(this.owner, this.context, null);
      return;
    // Case 2 has no body of its own, so it leaves the switch and reaches the call below with -1L.
    case 2:
    }
    a.access$4300(this.owner, this.context, -1L);
  }
}
