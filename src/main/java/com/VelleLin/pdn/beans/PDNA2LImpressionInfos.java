/*
 * Growable list of impression records with bounds-safe reads, lazy recreation of the backing list,
 * JSON export and copying.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDNA2LImpressionInfos implements Serializable {
    private static final long serialVersionUID = 5487946207513621943L;

    private ArrayList<PDNA2LImpressionInfo> impressionInfos = new ArrayList<PDNA2LImpressionInfo>();

    public PDNA2LImpressionInfos() {

    }

    public int count() {
        if (this.impressionInfos != null) {
            return this.impressionInfos.size();
        } else {
            return 0;
        }
    }

    public PDNA2LImpressionInfo getImpression(int i) {
        // An index outside 0..size-1 returns null instead of throwing, e.g. index 2 on a two-item
        // list.
        if ((this.impressionInfos != null) && (i >= 0) && (i < this.impressionInfos.size())) {
            return this.impressionInfos.get(i);
        } else {
            return null;
        }
    }

    /**
     * Called before each mutation and before copying, so those paths never see a null list.
     */
    private void checkOrCreateImpressions() {
        if (this.impressionInfos == null) {
            this.impressionInfos = new ArrayList<PDNA2LImpressionInfo>();
        }
    }

    public void addImpression(PDNA2LImpressionInfo impression) {
        this.checkOrCreateImpressions();
        this.impressionInfos.add(impression);
    }

    public void addImpressions(ArrayList<PDNA2LImpressionInfo> impressions) {
        this.checkOrCreateImpressions();
        this.impressionInfos.addAll(impressions);
    }

    public void removeImpression(PDNA2LImpressionInfo impression) {
        this.checkOrCreateImpressions();
        // Removes only the first entry equal to the argument. The item class defines no equals, so
        // that means the same instance.
        this.impressionInfos.remove(impression);
    }

    public JSONArray toJSON() {
        JSONArray jsonImpressionsInfos = new JSONArray();

        try {
            for (int i = 0; i < this.impressionInfos.size(); i++) {
                // Each record's JSON text is parsed back into an object; a parse failure stops the
                // loop and returns what was added.
                jsonImpressionsInfos.put(new JSONObject(this.impressionInfos.get(i).toJSON()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonImpressionsInfos;
    }

    public PDNA2LImpressionInfos getCopy() {
        this.checkOrCreateImpressions();
        PDNA2LImpressionInfos copy = new PDNA2LImpressionInfos();
        // The clone is shallow: the copy gets its own list but shares the record objects, so
        // editing a record shows in both.
        copy.addImpressions((ArrayList<PDNA2LImpressionInfo>) this.impressionInfos.clone());
        return copy;
    }
}
