/*
 * Parses a comment JSON object that has no user field and checks its text, its null user and its
 * formatted time.
 */
package com.lannefen.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    public void commentWithoutUserKeepsItsTextAndLeavesUserNull() throws Exception {
        Comment comment = new Comment(new JSONObject(
                "{\"id\":7,\"inserted\":86400,\"text\":\"Great pilot\",\"spoiler\":false,\"type\":\"shout\"}"));

        assertEquals("Great pilot", comment.text);
        assertNull(comment.user);
        // The inserted value is read as seconds: 86400 seconds is one day past the epoch day,
        // rendered day first with the full month name.
        assertEquals("2 January, 1970", comment.getTime());
    }
}
