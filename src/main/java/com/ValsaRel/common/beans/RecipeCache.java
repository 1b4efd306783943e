/*
 * Holds the recipe fields as strings. They are filled field by field, through the constructors, or
 * from a JSONObject. Plain getters and setters and a toString expose them.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.commonUtils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeCache {
    protected String cuisine;
    protected String contributor;
    protected String cookTime;
    protected String imageURL;
    protected String preparationTime;
    protected String publisherName;
    protected String recipeUrl;
    protected String serves;
    protected String totalTime;

    public RecipeCache() {
        super();
    }

    /**
     * The image argument is stored in imageURL.
     */
    public RecipeCache(String cuisine, String contributor, String cookTime,
                       String image, String preparationTime,
                       String publisherName, String recipeUrl, String serves,
                       String totalTime) {
        super();
        this.cuisine = cuisine;
        this.contributor = contributor;
        this.cookTime = cookTime;
        this.imageURL = image;
        this.preparationTime = preparationTime;
        this.publisherName = publisherName;
        this.recipeUrl = recipeUrl;
        this.serves = serves;
        this.totalTime = totalTime;
    }

    /**
     * Each field is read with getString, which throws JSONException for a missing key. A single
     * catch covers all reads, so the first missing key leaves that field and every later one null,
     * while earlier fields keep their values. The error is logged, and the object is still built.
     */
    public RecipeCache(JSONObject jsonObj) {
        super();
        try {
            // cuisine is read from the key "coisine".
            this.cuisine = jsonObj.getString("coisine");
            this.contributor = jsonObj.getString("contributor");
            this.cookTime = jsonObj.getString("cookTime");
            this.imageURL = jsonObj.getString("image");
            this.preparationTime = jsonObj.getString("preparationTime");
            this.publisherName = jsonObj.getString("publisherName");
            this.recipeUrl = jsonObj.getString("recipeUrl");
            this.serves = jsonObj.getString("serves");
            this.totalTime = jsonObj.getString("totalTime");
        } catch (JSONException e) {
            Logger.log("RecipeCache.constructor error " + e.getMessage(),
                       1);
        }
    }

    public String getCuisine() {
        return cuisine;
    }

    public void setCuisine(String cuisine) {
        this.cuisine = cuisine;
    }

    public String getContributor() {
        return contributor;
    }

    public void setContributor(String contributor) {
        this.contributor = contributor;
    }

    public String getCookTime() {
        return cookTime;
    }

    public void setCookTime(String cookTime) {
        this.cookTime = cookTime;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String image) {
        this.imageURL = image;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(String preparationTime) {
        this.preparationTime = preparationTime;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getRecipeUrl() {
        return recipeUrl;
    }

    public void setRecipeUrl(String recipeUrl) {
        this.recipeUrl = recipeUrl;
    }

    public String getServes() {
        return serves;
    }

    public void setServes(String serves) {
        this.serves = serves;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    /**
     * Labels the cuisine value as "coisine", matching the JSON key, and prints null fields as
     * "null".
     */
    public String toString() {
        return "RecipeCache [coisine=" + cuisine + ", contributor=" +
                contributor + ", cookTime=" + cookTime + ", imageURL=" +
                imageURL + ", preparationTime=" + preparationTime +
                ", publisherName=" + publisherName + ", recipeUrl=" +
                recipeUrl + ", serves=" + serves + ", totalTime=" +
                totalTime + "]";
    }
}
