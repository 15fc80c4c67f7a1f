/*
 * Serializable entry naming an offerwall, its order and whether it is the default tab. getName
 * upper-cases the stored name, while toString shows it as stored.
 */
package com.fendabex.drariria.core.model.adv;

import java.io.Serializable;

public class OfferwallDefaultConfig implements Serializable {
  String name;
  int order;
  /**
   * Boxed, so after the empty constructor it stays null and getDefaultTab returns null. Unboxing
   * that result into a boolean throws.
   */
  Boolean defaultTab;
  
  public OfferwallDefaultConfig(String name, int order, boolean defaultTab) {
    this.name = name;
    this.order = order;
    this.defaultTab = defaultTab;
  }
  
  public Boolean getDefaultTab() {
    return defaultTab;
  }

  public String getName() {
    return name.toUpperCase();
  }
  
  public int getOrder() {
    return order;
  }
  
  @Override
  public String toString() {
    return "OfferwallDefaultConfig{" +
        "name=" + name +
        ",order=" + order +
        ",defaultTab=" + defaultTab +
        "}";
  }

  public OfferwallDefaultConfig() {
  }
}
