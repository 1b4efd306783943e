/*
 * Usage record for the PDN source that carries a report URL. It is built either empty with the
 * source preset, or from a JSON object. It is stored through the base class row methods plus a
 * ReportURL column.
 */
package com.VelleLin.pdn.beans;

import android.content.ContentValues;
import android.database.Cursor;

import com.VelleLin.pdn.beans.enums.AdSourceType;
import com.VelleLin.pdn.common.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUsagePDN extends AdUsageBase implements Serializable {
  private static final long serialVersionUID = 741274245353730112L;
  private String reportUrl;

  public AdUsagePDN(JSONObject jsonObject) throws Exception {
    super();
    try {
      // Keys that are absent or null are skipped, so the JSON constructor can leave adSource null;
      // the base insert then writes the PDN value.
      if (!jsonObject.isNull("type")) {
        adSource = AdSourceType.getEnum(jsonObject.getInt("type"));
      }
      if (!jsonObject.isNull("url")) {
        reportUrl = jsonObject.getString("url");
      }
    } catch (JSONException jex) {
      // A JSONException, e.g. a non-integer "type", becomes an unchecked exception. Any other
      // failure, such as a null jsonObject, is logged and rethrown as is.
      throw new RuntimeException("Error in AdUsagePDN constructor :" + jex.getMessage());
    } catch (Exception ex) {
      Logger.log("AdUsagePDN.constructor parsing from JSON error: " + ex.getMessage());
      throw ex;
    }
  }

  public AdUsagePDN() {
    super();
    adSource = AdSourceType.AdSourcePDN;
  }

  public String getReportUrl() {
    return reportUrl;
  }

  public void setReportUrl(String reportUrl) {
    this.reportUrl = reportUrl;
  }

  @Override
  public void setAllFieldsFromCursor(Cursor cursor) {
    super.setAllFieldsFromCursor(cursor);
    if (cursor == null) return;
    this.reportUrl = this.getStringFromColumnInCursor(cursor, "ReportURL");
  }

  @Override
  public void generateContentValuesForInsert(ContentValues values) {
    super.generateContentValuesForInsert(values);
    if (values == null) return;
    values.put("ReportURL", this.reportUrl);
  }
}
