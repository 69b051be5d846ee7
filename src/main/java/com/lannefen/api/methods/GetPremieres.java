/*
 * Posts a calendar request for premieres and groups the JSON reply by air date, each date mapping
 * every premiering Series to its Episode. Credentials are added to the form parameters only when
 * the app reports a logged-in user, and the body entity is empty. parseJSON fills the nested map
 * that getPremieres returns, so the map is empty until a reply has been parsed.
 */
package com.lannefen.api.methods;

import com.lannefen.App;
import com.lannefen.api.APIPostMethodAuth;
import com.lannefen.objects.Episode;
import com.lannefen.objects.Series;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPremieres extends APIPostMethodAuth {

    private static final String TAG_SERIES = "Series";
    private static final String TAG_EPISODE = "Episode";

    private HashMap<Date, HashMap<Series, Episode>> mPremieres;

    public GetPremieres(App app) {
        super(app);
        mPremieres = new HashMap<Date, HashMap<Series, Episode>>();
    }

    public HashMap<Date, HashMap<Series, Episode>> getPremieres() {
        return mPremieres;
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException {
        return "https://api.trakt.tv/calendar/premieres.json/YOUR_TRAKT_API_KEY";
    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    @Override
    protected void parseJSON(String string) throws JSONException {
        JSONArray array = new JSONArray(string);
        JSONObject obj;
        JSONObject dataObj;
        // Only year-month-day is read, so each key is the start of that day in the default time
        // zone; a string that does not begin with that form raises ParseException.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        HashMap<Series, Episode> episodeMap;
        Episode episode;
        Series series;
        Date date;
        JSONArray episodes;
        for (int i = 0; i < array.length(); i++) {
            obj = array.getJSONObject(i);
            try {
                // A bad date skips this whole day: the catch prints the trace and the loop moves
                // on, while a missing field raises JSONException, which ends the parse.
                date = df.parse(obj.getString("date"));
                episodeMap = new HashMap<Series, Episode>();
                episodes = obj.getJSONArray("episodes");
                for (int j = 0; j < episodes.length(); j++) {
                    dataObj = episodes.getJSONObject(j);
                    series = new Series(dataObj.getJSONObject("show"), false);
                    episode = new Episode(series, dataObj.getJSONObject("episode"));
                    // Two entries whose Series are equal keep only the later episode.
                    episodeMap.put(series, episode);
                }
                // A repeated date replaces the earlier day's map rather than merging with it.
                mPremieres.put(date, episodeMap);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void getParams(ArrayList<NameValuePair> params) {
        if (mApp.isLoggedIn()) {
            params.add(new BasicNameValuePair("username", getUsername()));
            params.add(new BasicNameValuePair("password", getPassword()));
        }
    }

    @Override
    protected String getEntity() throws JSONException {
        return "";
    }

}
