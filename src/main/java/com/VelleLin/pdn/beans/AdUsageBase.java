/*
 * Holds the state shared by queued ad usage records: a database id, the ad source and a retry
 * counter. It also provides null-tolerant cursor readers that subclasses reuse. Subclasses
 * override the two row methods and call these first, so the base columns are read and written
 * before their own.
 */
package com.VelleLin.pdn.beans;

import android.content.ContentValues;
import android.database.Cursor;

import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.beans.interfaces.IAdUsage;

import java.io.Serializable;

public class AdUsageBase implements IAdUsage, Serializable {
  protected AdSourceType adSource;

  private static final int MAX_TRY_COUNT = 3;

  private static final long serialVersionUID = 728461248432712672L;
  private int id;
  private int tryCount = 0;

  public AdUsageBase() {
    super();
  }

  public int getId() {
    return id;
  }

  public AdSourceType getAdSource() {
    return adSource;
  }

  public void setAdSource(AdSourceType adSource) {
    this.adSource = adSource;
  }

  /**
   * The comparison is strict: with the limit 3, this turns true only after the fourth
   * increaseTryCount, when tryCount is 4.
   */
  public boolean hasTriedTooManyTimes() {
    return tryCount > MAX_TRY_COUNT;
  }

  public void increaseTryCount() {
    ++tryCount;
  }

  /**
   * Returns Integer.MIN_VALUE when the cursor, the name or the column is missing. The long and
   * string readers below follow the same rule with Long.MIN_VALUE and null.
   */
  protected int getIntFromColumnInCursor(Cursor cursor, String colName) {
    if (cursor == null || colName == null) return Integer.MIN_VALUE;
    int colIndex = cursor.getColumnIndex(colName);
    if (colIndex != -1)
      return cursor.getInt(colIndex);
    else
      return Integer.MIN_VALUE;
  }

  protected long getLongFromColumnInCursor(Cursor cursor, String colName) {
    if (cursor == null || colName == null) return Long.MIN_VALUE;
    int colIndex = cursor.getColumnIndex(colName);
    if (colIndex != -1)
      return cursor.getLong(colIndex);
    else
      return Long.MIN_VALUE;
  }

  protected String getStringFromColumnInCursor(Cursor cursor, String colName) {
    if (cursor == null || colName == null) return null;
    int colIndex = cursor.getColumnIndex(colName);
    if (colIndex != -1)
      return cursor.getString(colIndex);
    else
      return null;
  }

  @Override
  public void setAllFieldsFromCursor(Cursor cursor) {
    if (cursor == null) return;
    this.id = this.getIntFromColumnInCursor(cursor, "AdUsageReportID");
    this.tryCount = this.getIntFromColumnInCursor(cursor, "TryCount");
  }

  @Override
  public void generateContentValuesForInsert(ContentValues values) {
    if (values ==  null) return;
    // A null source is written as the PDN source's value. The id is not written here, only read
    // back by setAllFieldsFromCursor.
    values.put("AdSource", adSource == null ? AdSourceType.AdSourcePDN.getValue() : adSource.getValue());
    values.put("TryCount", tryCount);
  }
}
