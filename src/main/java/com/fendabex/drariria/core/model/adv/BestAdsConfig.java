/*
 * Serializable record of an ad's name, order and exposure count. The two-argument constructor
 * fixes the count at 10, while the empty constructor leaves name null and both numbers 0.
 */
package com.fendabex.drariria.core.model.adv;

import java.io.Serializable;

public class BestAdsConfig implements Serializable {
  String name;
  int order;
  int exposureCount;
  
  public BestAdsConfig(String name, int order) {
    this.name = name;
    this.order = order;
    this.exposureCount = 10;
  }
  
  public int getExposureCount() {
    return exposureCount;
  }

  /**
   * Upper-cases on every read, so name has to be set before this is called. toString prints the
   * name in its stored case.
   */
  public String getName() {
    return name.toUpperCase();
  }
  
  public int getOrder() {
    return order;
  }
  
  @Override
  public String toString() {
    return "BestAdsConfig{" +
        "name=" + name +
        ",order=" + order +
        ",exposureCount=" + exposureCount +
        "}";
  }

  public BestAdsConfig() {
  }
}
