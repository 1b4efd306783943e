/*
 * Reads and writes the auto-add-on-found setting through SettingsDal, passing the application
 * context from PDN to each call.
 */
package com.VelleLin.pdn.common;

import com.VelleLin.PDN;
import com.VelleLin.pdn.dal.SettingsDal;

public class PDNObjectRecognitionSettings {
    public static boolean getAutoAddOnFound() {
        return SettingsDal.getAutoAddOnFound(PDN.getContext());
    }

    public static void setAutoAddOnFound(boolean autoAdd) {
        SettingsDal.setAutoAddItemOnFound(PDN.getContext(),autoAdd);
    }
}
