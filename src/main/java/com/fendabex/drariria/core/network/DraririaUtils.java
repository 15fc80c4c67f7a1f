/*
 * Private static helpers around the analytics settings and the ReportQueue singleton that turn
 * failures into printed stack traces instead of thrown exceptions.
 */
package com.fendabex.drariria.core.network;

import com.fendabex.drariria.core.model.request.AnalyticData;

import java.util.List;

import analytics.ReportQueue;

public class DraririaUtils {
  private static boolean isLiveServer() {
    return AnalyticsReporter.getSettings().isLive();
  }

  /**
   * Returns null, not an empty list, when the queue throws.
   */
  private static List<AnalyticData> getQueuedReports() {
    try {
      return ReportQueue.getInstance().getQueuedItems();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns false only when sending throws. True means the call returned, not that the reports
   * were delivered.
   */
  private static boolean sendAnalyticsLog() {
    try {
      ReportQueue.getInstance().sendPendingReports();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
}
