/*
 * Enum with no constants, so no value of it can exist.
 */
package com.ValsaRel.common.beans.enums;

public enum NotificationObjectType {
}
