/*
 * Holds an analytics event: a time, an event name and JSON parameters, with no setters. The
 * constructor keeps the given JSONObject itself, so later edits to that object show through
 * getParams.
 */
package com.fendabex.drariria.core.model.request;

import org.json.JSONObject;

public class AnalyticData {
  private long time;
  private String event;
  private JSONObject params;
  
  /**
   * Leaves time at 0, and event and params null.
   */
  public AnalyticData() {
  }
  
  public AnalyticData(long time, String event, JSONObject params) {
    this.time = time;
    this.event = event;
    this.params = params;
  }
  
  public String getEvent() {
    return event;
  }
  
  public JSONObject getParams() {
    return params;
  }
  
  public long getTime() {
    return time;
  }
  
  @Override
  public String toString() {
    return "AnalyticData{" +
        "time=" + time +
        ", event='" + event + '\'' +
        ", params=" + params +
        '}';
  }
}
