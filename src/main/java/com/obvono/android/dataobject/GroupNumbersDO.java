/*
 * Holds four group totals as text with plain accessors. It does no arithmetic and is not
 * Serializable.
 */
package com.obvono.android.dataobject;

public class GroupNumbersDO {
  /**
   * The field name's spelling is repeated in getTotalMemebers and setTotalMemebers, so renaming
   * the field alone leaves the accessor names unchanged.
   */
  private String totalMemebers;
  private String totalHives;
  private String totalKids;
  private String totalEvents;

  public String getTotalMemebers() {
    return totalMemebers;
  }

  public void setTotalMemebers(String totalMemebers) {
    this.totalMemebers = totalMemebers;
  }

  public String getTotalKids() {
    return totalKids;
  }

  public void setTotalKids(String totalKids) {
    this.totalKids = totalKids;
  }

  public String getTotalEvents() {
    return totalEvents;
  }

  public void setTotalEvents(String totalEvents) {
    this.totalEvents = totalEvents;
  }

  public String getTotalHives() {
    return totalHives;
  }

  public void setTotalHives(String totalHives) {
    this.totalHives = totalHives;
  }
}
