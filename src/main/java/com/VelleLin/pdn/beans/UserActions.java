/*
 * Keeps UserAction records in an ordered list and exports them as one JSON array. Add and remove
 * calls rebuild a null list first, while count and getUserAction treat a null list as empty.
 */
package com.VelleLin.pdn.beans;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActions implements Serializable
{
    private static final long serialVersionUID = 732174316134832119L;
    ArrayList<UserAction> aryUserActions = new ArrayList<UserAction>();


    public int count()
    {
        return aryUserActions != null ? aryUserActions.size() : 0;
    }


    public UserAction getUserAction( int _index )
    {
        // A negative or out-of-range index returns null instead of throwing; for example, index 3
        // on a two-item list gives null.
        if( (aryUserActions != null )&&( _index >= 0 )&&( _index < aryUserActions.size() ) )
        {
            return aryUserActions.get( _index );
        }
        return null;
    }


    private void checkOrCreateUserActions()
    {
        if( aryUserActions == null )
        {
        	aryUserActions = new ArrayList<UserAction>();
        }
    }


    public void addUserAction( UserAction item )
    {
        checkOrCreateUserActions();
        aryUserActions.add( item );
    }


    public void addUserActions( ArrayList<UserAction> userActions )
    {
        checkOrCreateUserActions();
        aryUserActions.addAll( userActions );
    }


    public void removeUserAction( UserAction item )
    {
        checkOrCreateUserActions();
        // Removes only the first element equal to item. UserAction does not override equals, so
        // only the same instance matches.
        aryUserActions.remove( item );
    }

    public JSONArray toJSON()
    {
    	JSONArray jsonActions = new JSONArray();

    	try 
		{
   			// Needs a non-null list. Each action is serialized with UserAction.toJSON and reparsed
   			// into a JSONObject; a JSONException ends the loop and returns the actions converted
   			// so far.
   			for(int i=0; i < aryUserActions.size(); i++)
   			{
   				jsonActions.put(new JSONObject(this.aryUserActions.get( i ).toJSON()));
   			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
        
		return jsonActions;
    }

    public UserActions getCopy()
    {
        checkOrCreateUserActions();
        UserActions copy = new UserActions();
        // ArrayList.clone is shallow, so the copy has its own list but shares the UserAction
        // objects, and changes to an action show in both.
        copy.addUserActions( (ArrayList<UserAction>)aryUserActions.clone() );

        return copy;
    }
}
