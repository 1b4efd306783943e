package com.VelleLin.pdn.beans.interfaces;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One ad usage report (impression or click) that is stored until it is sent.
 */
public interface IAdUsage {
	public abstract void setAllFieldsFromCursor(Cursor cursor);
	public abstract void generateContentValuesForInsert(ContentValues values);
}
