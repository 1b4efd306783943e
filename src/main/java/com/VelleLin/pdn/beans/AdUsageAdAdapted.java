/*
 * Records one ad event from the AdAdapted source and maps it to and from a database row. The
 * constructor stamps the source and a creation time. setAllFieldsFromCursor rebuilds an instance
 * from a row, and generateContentValuesForInsert writes one. Each calls the base class first, so
 * the id, try count and source are handled before the event columns.
 */
package com.VelleLin.pdn.beans;

import android.content.ContentValues;
import android.database.Cursor;

import com.VelleLin.pdn.beans.enums.AdAdaptedEventObjectType;
import com.VelleLin.pdn.beans.enums.AdSourceType;

public class AdUsageAdAdapted extends AdUsageBase {

  private static final long serialVersionUID = 7849178432782078126L;
  private String sessionId;
  /**
   * Unix time in whole seconds, not milliseconds. There is no setter, so only the constructor or a
   * cursor read changes it.
   */
  private long datetime;
  private String adId;
  private String impressionId;
  private AdAdaptedEventObjectType eventType;
  private String eventPath;
  private String eventName;

  public AdUsageAdAdapted() {
    super();
    adSource = AdSourceType.AdSourceAdAdapted;
    // Integer division drops the milliseconds, e.g. 12345 ms gives 12.
    datetime = System.currentTimeMillis()/1000;
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public long getDatetime() {
    return datetime;
  }

  public String getAdId() {
    return adId;
  }

  public void setAdId(String adId) {
    this.adId = adId;
  }

  public String getImpressionId() {
    return impressionId;
  }

  public void setImpressionId(String impressionId) {
    this.impressionId = impressionId;
  }

  public AdAdaptedEventObjectType getEventType() {
    return eventType;
  }

  public void setEventType(AdAdaptedEventObjectType eventType) {
    this.eventType = eventType;
  }

  public String getEventPath() {
    return eventPath;
  }

  public void setEventPath(String eventPath) {
    this.eventPath = eventPath;
  }

  public String getEventName() {
    return eventName;
  }

  public void setEventName(String eventName) {
    this.eventName = eventName;
  }

  @Override
  public void setAllFieldsFromCursor(Cursor cursor) {
    super.setAllFieldsFromCursor(cursor);
    if (cursor == null) return;
    this.sessionId = this.getStringFromColumnInCursor(cursor, "SessionID");
    // A missing Datetime column yields Long.MIN_VALUE from the base helper, replacing the
    // constructor's timestamp.
    this.datetime = this.getLongFromColumnInCursor(cursor, "Datetime");
    this.adId = this.getStringFromColumnInCursor(cursor, "AdID");
    this.impressionId = this.getStringFromColumnInCursor(cursor, "ImpressionID");
    this.eventPath = this.getStringFromColumnInCursor(cursor, "EventPath");
    this.eventName = this.getStringFromColumnInCursor(cursor, "EventName");
    String eventTypeStr = this.getStringFromColumnInCursor(cursor, "EventType");
    // The column holds the enum's value as text and getEnum turns it back. A row with no EventType
    // column passes null to getEnum.
    this.eventType = AdAdaptedEventObjectType.getEnum(eventTypeStr);
  }

  @Override
  public void generateContentValuesForInsert(ContentValues values) {
    super.generateContentValuesForInsert(values);
    if (values == null) return;
    values.put("SessionID", this.sessionId);
    values.put("Datetime", this.datetime);
    values.put("AdID", this.adId);
    values.put("ImpressionID", this.impressionId);
    values.put("EventPath", this.eventPath);
    values.put("EventName", this.eventName);
    // A null event type leaves the EventType key out of the values entirely instead of putting
    // null.
    if (this.eventType != null) {
      values.put("EventType", this.eventType.getValue());
    }
  }
}
