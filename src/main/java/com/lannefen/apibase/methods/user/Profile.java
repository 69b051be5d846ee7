/*
 * Requests the profile of the given username and copies its age, full name and avatar into app
 * preferences. The body uses the stored credentials, and the URL ends with the name passed to the
 * constructor. When the profile fields cannot be read, parseJSON checks the reply's status and, on
 * "error", passes the server message to the network-error listener.
 */
package com.lannefen.apibase.methods.user;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.apibase.APIPostMethodAuth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Profile extends APIPostMethodAuth
{
    private final String mUsername;
    private final String mPassword;

    private String mError;

    public Profile(App app, String username)
    {
        super(app);

        mUsername = username;
        // The password is taken from the stored credentials once, when the object is built.
        mPassword = getPassword();
    }

    @Override
    protected void getParams(ArrayList<NameValuePair> params)
    {
    }

    @Override
    protected String getEntity() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("username", getUsername());
        json.put("password", getPassword());

        return json.toString();
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException
    {
        return "https://api.trakt.tv/user/profile.json/YOUR_TRAKT_API_KEY/" + mUsername;
    }

    @Override
    protected void parseJSON(String string) throws JSONException
    {
        JSONObject json = new JSONObject(string);

        try
        {
            // The three writes run in order. If "avatar" is missing, age and full name have
            // already been saved when the catch runs.
            Pref.setPrefString("trakt_age", json.getString("age"));
            Pref.setPrefString("trakt_full_name", json.getString("full_name"));
            Pref.setPrefString("avatar", json.getString("avatar"));
        } catch (Exception e)
        {
            // If the reply has no "status" either, this getString throws JSONException out of
            // parseJSON. Any status other than "error" makes the failure silent.
            if (json.getString("status").equalsIgnoreCase("error"))
            {
                mOnNetworkError.onServiceError(json.getString("message"));
            }
        }
    }

    public String getError()
    {
        return mError;
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
    }
}
