/*
 * Loads all comments on one show as a JSON array and turns each element into a Comment. The show
 * id passed in forms the request path, parseJSON appends to the list, and getComments returns it;
 * XML is ignored, and the list stays empty until a reply is parsed.
 */
package com.lannefen.api.methods;

import com.lannefen.App;
import com.lannefen.api.APIGetMethod;
import com.lannefen.objects.Comment;
import com.lannefen.objects.Episode;
import com.lannefen.types.Show;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetSeriesComments extends APIGetMethod {

    private static final String TAG_SERIES = "Series";

    private Show mSeries;
    private Episode mEpisode;
    private final ArrayList<Comment> mComments;


    public GetSeriesComments(App app, Show series) {
        super(app);
        mSeries = series;

        mComments = new ArrayList<Comment>();
    }

    public Show getSeries() {
        return mSeries;
    }

    @Override
    protected String getURL() throws UnsupportedEncodingException {

        // For show id 42 the path ends in /42/all.
        return "http://api.trakt.tv//show/comments.json/YOUR_TRAKT_API_KEY" +
                "/" + mSeries.getId() + "/all";

    }

    @Override
    protected void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {}

    @Override
    protected void parseJSON(String string) throws JSONException {
        JSONArray array = new JSONArray(string);
        Comment comment;
        // The list is never cleared, so a second parse on one instance adds to the first; an
        // element that is not an object throws JSONException.
        for (int i = 0; i < array.length(); i++) {
            comment = new Comment(array.getJSONObject(i));
            mComments.add(comment);
        }
    }


    public ArrayList<Comment> getComments() {
        return mComments;
    }

}
