/*
 * Holds one analytics upload: a send time, the media id as the source, and the events. The
 * constructor keeps the list it is given, without copying it, and there are no setters.
 */
package com.fendabex.drariria.core.model.request;

import java.util.List;

/**
 * One batch of queued analytics events, posted as the JSON body of /analytics/v2/report.
 * reportSource is the media id.
 */
public class AnalyticsReport {
  private long time;
  private int reportSource;
  private List<AnalyticData> entries;
  
  /**
   * time is taken as given; this class does not stamp it.
   */
  public AnalyticsReport(long time, int reportSource, List<AnalyticData> entries) {
    this.time = time;
    this.reportSource = reportSource;
    this.entries = entries;
  }
  
  public long getTime() {
    return time;
  }
  
  public int getReportSource() {
    return reportSource;
  }
  
  public List<AnalyticData> getEntries() {
    return entries;
  }
}
