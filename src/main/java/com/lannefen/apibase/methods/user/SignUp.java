/*
 * Creates a new account from the username, password and email given to the constructor, not from
 * the stored credentials, and posts them to its own signup endpoint. parseJSON records whether the
 * server answered "success". On failure it keeps the server's error text. Callers read isUserLegit
 * and getError only after the request has been run.
 */
package com.lannefen.apibase.methods.user;

import com.lannefen.App;
import com.lannefen.apibase.APIPostMethodAuth;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SignUp extends APIPostMethodAuth
{
    private final String mUsername;
    private final String mPassword;
    private final String mEmail;

    private boolean mUserLegit;
    private String mError;

    public SignUp(App app, String username, String password, String email)
    {
        super(app);

        mUsername = username;
        mPassword = password;
        mEmail = email;
    }

    @Override
    protected void getParams(ArrayList<NameValuePair> params)
    {
    }

    @Override
    protected String getEntity() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("username", mUsername);
        json.put("password", mPassword);
        json.put("email", mEmail);

        return json.toString();
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException
    {
        return "https://api.trakt.tv/account/create/YOUR_TRAKT_SIGNUP_API_KEY";
    }

    @Override
    protected void parseJSON(String string) throws JSONException
    {
        JSONObject json = new JSONObject(string);

        // The status check ignores case, so "SUCCESS" counts. Any other value is treated as
        // failure and needs an "error" key. If "status" is missing, JSONException leaves the
        // fields at false and null.
        if (json.getString("status").equalsIgnoreCase("success"))
        {
            mUserLegit = true;
        } else
        {
            mUserLegit = false;
            mError = json.getString("error");
        }
    }

    /**
     * Stays false until a reply with a success status has been parsed.
     */
    public boolean isUserLegit()
    {
        return mUserLegit;
    }

    /**
     * Null after success or before any reply, and the server's message after a failed signup.
     */
    public String getError()
    {
        return mError;
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
    }
}
