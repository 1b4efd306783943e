/*
 * Wraps an array of ad units with null-tolerant access. A null array reads as length 0, and
 * getAdUnit returns null for any index while the array is null.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;

public class AdUnitInfoList implements Serializable {
  //region fields
  private static final long serialVersionUID = 8432732961024346723L;
  private PDNAdUnit[] adUnitInfoList = null;
  //endregion

  //region constructors
  public AdUnitInfoList(PDNAdUnit[] adUnitInfoList) {
    this.adUnitInfoList = adUnitInfoList;
  }
  //endregion

  //region methods
  public void setAdUnitInfoList(PDNAdUnit[] adUnitInfoList) {
    this.adUnitInfoList = adUnitInfoList;
  }

  public int length() {
    if (this.adUnitInfoList == null) return 0;
    return this.adUnitInfoList.length;
  }

  /**
   * With a non-null array, an index outside 0..length-1 throws, e.g. index 3 on a three-element
   * array; only the null-array case yields null.
   */
  public PDNAdUnit getAdUnit(int index) {
    if (this.adUnitInfoList == null) return null;
    if (index < 0 || index >= this.adUnitInfoList.length)
      throw new IndexOutOfBoundsException("Index out of bounds.");
    return this.adUnitInfoList[index];
  }
  //endregion
}
