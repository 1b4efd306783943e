/*
 * Represents one user in a share result, with a name, an email and a success flag. It is built
 * from a JSON object and rendered as a short status line for share messages.
 */
package com.ValsaRel.common.beans;

import com.ValsaRel.common.commonUtils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingUser implements Serializable{

    private static final long serialVersionUID = -894364726410913533L;

    private String userName;
    private String email;
    private boolean succeed;


    /**
     * Reads "username" and then "email". If either key is missing, getString throws and the
     * exception is caught and logged. In that case the later fields and succeed are never
     * assigned, so succeed stays false whatever was passed in.
     */
    public SharingUser(JSONObject object, boolean succeed ) {
        super();
        try {
            userName = object.getString("username");
            email = object.getString("email");
            this.succeed = succeed;
        } catch (JSONException e) {
            Logger.log("SharingUser.constructor error " + e.getMessage(),
                       1);
        }
    }

    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public boolean isSucceed() {
        return succeed;
    }
    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }



    /**
     * Null or empty email and name are skipped. Example: email "x", name "bob" and succeed true
     * give "email: x username: bob success".
     */
    @Override
    public String toString() {
        String result = "";
        if(email != null && email.length() > 0){
            result += "email: " + email + " ";
        }
        if(userName != null && userName.length() > 0){
            result += "username: " + userName + " ";
        }
        result += String.format("%s", succeed ? "success": "failed");
        return result;
    }
}
