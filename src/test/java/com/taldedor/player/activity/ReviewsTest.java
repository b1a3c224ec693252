/*
 * Drives the reviews screen in Robolectric against the test server from ServerTest, checking both
 * what the screen shows and what the server stored. openFromDetails reaches CommentActivity the
 * way a user does: it clicks the details screen's reviews button and builds the activity from the
 * intent that click started. held reads the stored reviews back over the API. Tests that post log
 * in first, and settle follows every click or request so queued callbacks finish before the
 * assertions. Each test uses its own content id.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.ApiClient;
import com.taldedor.player.ServerTest;

import app.api.ContentApi;
import app.res.ViewIds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Reviews: the details' reviews button opens the list; paging, a new review and a reply reach the server. */
public class ReviewsTest extends ServerTest {
    /** The reviews the server holds for a content (1/review). */
    static JSONArray held(int contentId) throws Exception {
        // Answer collects the response, and the path asks for the first page (skip=0) of this
        // content's reviews; settle must run before a.json is read, or the callback has not filled
        // it yet.
        Answer a = new Answer();
        ApiClient.get(null, Arrays.asList("1", "review?content_id=" + contentId + "&skip=0"), null, a);
        settle();
        // Callers read index 0 only where the content holds a single review.
        return a.json.getJSONObject("data").getJSONArray("reviews");
    }

    /** Opened as the details' reviews button opens it. */
    static CommentActivity openFromDetails(int contentId) {
        // Going through the details screen means the intent carries whatever extras the button
        // puts on it, rather than extras built by hand.
        ShopContentDetailActivity d = ProductDetailTest.open(contentId);
        d.findViewById(ViewIds.btnComment).performClick();
        // getNextStartedActivity consumes the recorded intent, so a second call would not return
        // it again.
        Intent sent = shadowOf(d).getNextStartedActivity();
        // setup runs the create, start and resume steps, which start the first page load; settle
        // lets that load finish.
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, sent).setup().get();
        settle();
        return a;
    }

    static ListView list(CommentActivity a) {
        return a.findViewById(ViewIds.lstComments);
    }

    /**
     * Setting the text fires the field's watchers, which is what shows or hides the submit button
     * in the empty-text test.
     */
    static void type(CommentActivity a, String text) {
        ((EditText) a.findViewById(ViewIds.edtComment)).setText(text);
    }

    @Test
    public void reviewsButtonOpensTheListAndANewReviewReachesTheServer() throws Exception {
        logIn();
        CommentActivity a = openFromDetails(3);
        // Content 3 holds no reviews yet, so the empty view shows.
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.txtEmpty).getVisibility());

        type(a, "A calm and careful history.");
        // The click posts the review, and settle lets the request finish before the server is
        // queried.
        a.findViewById(ViewIds.imgSubmitComment).performClick();
        settle();
        assertEquals("A calm and careful history.", held(3).getJSONObject(0).getString("comment"));

        // A fresh activity loads from the server, so a count of 1 shows the review was stored and
        // not only added on screen.
        CommentActivity again = openFromDetails(3);
        assertEquals(1, list(again).getAdapter().getCount());
    }

    @Test
    public void replyGoesUnderTheReviewItAnswers() throws Exception {
        logIn();
        Answer first = new Answer();
        // The review is posted through the API rather than the screen, so the list opens with it
        // as row 0.
        ContentApi.postReview(null, 4, "Is there a second volume?", -1, first);
        settle();

        CommentActivity a = openFromDetails(4);
        // getView with a null convertView builds and binds row 0 without the ListView being laid
        // out.
        View row = list(a).getAdapter().getView(0, null, list(a));
        row.findViewById(ViewIds.btn_answer_to_comment).performClick();
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.layout_been_answered).getVisibility());
        assertEquals("Is there a second volume?", ((TextView) a.findViewById(ViewIds.txt_been_answered)).getText().toString());

        type(a, "Yes, next spring.");
        a.findViewById(ViewIds.imgSubmitComment).performClick();
        settle();
        // Once the reply is sent, the quote of the answered review is hidden again.
        assertEquals(View.GONE, a.findViewById(ViewIds.layout_been_answered).getVisibility());
        // The reply is stored in the answered review's replies array.
        JSONObject review = held(4).getJSONObject(0);
        assertEquals("Yes, next spring.", review.getJSONArray("replies").getJSONObject(0).getString("comment"));
    }

    @Test
    public void pagesLoadUntilAnEmptyPage() throws Exception {
        logIn();
        // 25 reviews are one full page of 20 plus a partial page of 5.
        for (int i = 0; i < 25; i++) {
            ContentApi.postReview(null, 21, "Review " + i, -1, new Answer());
        }
        // One settle after the loop lets all 25 posts finish before the screen opens.
        settle();
        CommentActivity a = openFromDetails(21);
        // Only the first page of 20 has loaded so far.
        assertEquals(20, list(a).getAdapter().getCount());
        // Each frame lays the list out; with its last row shown it asks for the next page.
        settle();
        // The second page has added the remaining 5.
        assertEquals(25, list(a).getAdapter().getCount());
        // A further frame asks for a third page, which is empty: the count stays at 25 and
        // endReached is set.
        settle();
        assertEquals(25, list(a).getAdapter().getCount());
        assertTrue(a.endReached);
    }

    @Test
    public void emptyTextKeepsSubmitHiddenAndLoggedOutSubmitAsksToLogIn() {
        // No logIn here, so the screen runs logged out.
        CommentActivity a = openFromDetails(22);
        type(a, "Lovely letters.");
        // Submit shows only while the field holds text.
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.imgSubmitComment).getVisibility());
        type(a, "");
        assertEquals(View.GONE, a.findViewById(ViewIds.imgSubmitComment).getVisibility());
        type(a, "Lovely letters.");
        a.findViewById(ViewIds.imgSubmitComment).performClick();
        // Logged out, submit starts LoginActivity instead of posting.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownWhileListingShowsTheMessageAndKeepsTheEmptyList() throws Exception {
        // The details screen opens while the server is up, so only the list request meets the
        // stopped server.
        ShopContentDetailActivity d = ProductDetailTest.open(23);
        d.findViewById(ViewIds.btnComment).performClick();
        Intent sent = shadowOf(d).getNextStartedActivity();
        server.stop();
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, sent).setup().get();
        settle();
        // The server is restarted before any assertion, so a failing assertion does not leave it
        // stopped for later tests.
        server.start(18765);
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.VISIBLE, a.findViewById(ViewIds.txtEmpty).getVisibility());
        // A failed load leaves canLoadMore true, unlike the empty page that set endReached above.
        assertTrue(a.canLoadMore);
    }
}
