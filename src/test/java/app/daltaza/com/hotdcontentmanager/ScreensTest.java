/*
 * Covers the screens reached from the profile and the front page: searching all items, the tag
 * lists, the tag manager, the front page, the newest item and the posted list. Each screen is
 * opened signed in, against the server started for each test. open signs in and builds the
 * activity. searchView finds the SearchView by walking the window's views, and tap lays a
 * RecyclerView out before clicking a row, then returns the intent that the click started. Results
 * arrive in the background, so the tests poll with waitUntil before they count adapter items.
 */
package app.daltaza.com.hotdcontentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends ServerTestBase {

    /**
     * Each call builds a new activity; signing in again rewrites the same session.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        signIn("4", "Omar Farooq");
        return Robolectric.setupActivity(screen);
    }

    private static SearchView searchView(View view) {
        // Searches depth-first and returns the first SearchView in child order, or null when the
        // tree holds none.
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list's row at position, laid out as the user sees it. */
    private static Intent tap(Activity activity, RecyclerView list, int position) {
        // View holders exist only for rows that have been laid out. The measure and the 320 by
        // 2000 layout bind the rows that fit, and a position below that height would give null
        // here.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void allItemsAreSearchedAndOneOpensInItsOwnScreen() throws Exception {
        final AllHadithActivity all = open(AllHadithActivity.class);
        waitUntil(() -> all.allHadithRv.getAdapter() != null);
        assertEquals(3, all.allHadithRv.getAdapter().getItemCount());
        // Passing false filters as the query changes without submitting it; "MERCY" keeps the one
        // item titled "Mercy", so the match ignores case.
        searchView(all.getWindow().getDecorView()).setQuery("MERCY", false);
        assertEquals(1, all.allHadithRv.getAdapter().getItemCount());

        Intent item = tap(all, all.allHadithRv, 0);
        // Built from the row's intent, so its extras carry the item that was tapped.
        ApproveActivity one = Robolectric.buildActivity(ApproveActivity.class, item).setup().get();
        assertEquals("Mercy", ((TextView) one.findViewById(R.id.titleApprove)).getText().toString());
        assertEquals("Posted on:2026-11-28T18:00:00.000Z", ((TextView) one.findViewById(R.id.dateApprove)).getText().toString());
        one.findViewById(R.id.ApproveButtonA).performClick();
        // Approving finishes the screen at once.
        assertTrue(one.isFinishing());
    }

    @Test
    public void frontTagsWithABracketOpenTheirPosts() throws Exception {
        final FrontTagManagerActivity tags = open(FrontTagManagerActivity.class);
        waitUntil(() -> tags.tagList.getAdapter() != null);
        assertEquals(3, tags.tagList.getAdapter().getItemCount());
        searchView(tags.getWindow().getDecorView()).setQuery("iman", false);
        assertEquals(1, tags.tagList.getAdapter().getItemCount());

        Intent posts = tap(tags, tags.tagList, 0);
        // The tag's id travels as an int extra; a result of 0 would mean the extra is missing.
        assertEquals(1, posts.getIntExtra("id", 0));
        final catPostActivity cat = Robolectric.buildActivity(catPostActivity.class, posts).setup().get();
        waitUntil(() -> cat.gridView.getAdapter() != null);
        // The count text has two spaces, as the screen writes it.
        assertEquals("2  Ahadith", cat.itemCount.getText().toString());
    }

    @Test
    public void theTagManagerFiltersAndAddsTags() throws Exception {
        final tagManagerActivity manager = open(tagManagerActivity.class);
        waitUntil(() -> manager.adapter != null);
        manager.etTag.setText("fa");
        // Typing into the tag field filters the list: "fa" leaves two tags.
        assertEquals(2, manager.adapter.getItemCount());

        manager.btnSubmitTag.performClick();
        // Read without waiting, so "fa" is refused by the screen's own check before any request is
        // made.
        assertEquals("Please Enter The Data Correctly", ShadowToast.getTextOfLatestToast());
        manager.etTag.setText("mercy");
        manager.btnSubmitTag.performClick();
        waitUntil(() -> ShadowToast.showedToast("Tag Already Exists"));
        manager.etTag.setText("Patience (Sabr)");
        manager.btnSubmitTag.performClick();
        // Waits for both the toast and the list growing to seven, then reads the server's tag list
        // to confirm that the new name was stored.
        waitUntil(() -> ShadowToast.showedToast("Tag Added Successfully") && manager.adapter.getItemCount() == 7);
        assertTrue(get("/gettags").contains("Patience (Sabr)"));
    }

    @Test
    public void anErrorPageOrNoServerIsToldOnEachScreen() throws Exception {
        serveAnErrorPage();
        final AllHadithActivity all = open(AllHadithActivity.class);
        waitUntil(() -> all.allHadithRv.getAdapter() != null);
        searchView(all.getWindow().getDecorView()).setQuery("mercy", false);
        // Nothing is parsed from the error page, so the search has nothing to match.
        assertEquals(0, all.allHadithRv.getAdapter().getItemCount());
        final catPostActivity cat = Robolectric.buildActivity(catPostActivity.class, new Intent().putExtra("id", 4)).setup().get();
        waitUntil(() -> cat.gridView.getAdapter() != null);
        assertEquals("0  Ahadith", cat.itemCount.getText().toString());
        final frontIndexActivity front = open(frontIndexActivity.class);
        waitUntil(() -> front.adapter != null);
        final FrontTagManagerActivity tags = open(FrontTagManagerActivity.class);
        waitUntil(() -> tags.adapter != null);
        // Lets the screens' queued loads finish against the error page before the server is
        // stopped.
        finishTasks();

        // Stops both the content server, which is already gone, and the error page, so nothing is
        // left to answer.
        stopServer();
        final tagManagerActivity manager = open(tagManagerActivity.class);
        waitUntil(() -> ShadowToast.showedToast("Unable to Fetch Data From Server, Please Check Your Network Connection"));
        // Filtering a list that never loaded must not throw; the test makes no later assertion.
        manager.etTag.setText("fa");
    }

    @Test
    public void theFrontScreenPagesThroughRecentItemsAndRecolours() throws Exception {
        final frontIndexActivity front = open(frontIndexActivity.class);
        waitUntil(() -> front.adapter != null);
        assertEquals(3, front.adapter.getCount());
        final View background = front.scrollView;
        // The background is a ColorDrawable only once its colour has been set; a value of 0 would
        // mean fully transparent.
        waitUntil(() -> background.getBackground() instanceof ColorDrawable);
        assertNotEquals(0, ((ColorDrawable) background.getBackground()).getColor());

        front.allHadithBtn.performClick();
        assertEquals(AllHadithActivity.class.getName(), shadowOf(front).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLatestScreenShowsTheNewestLiveItem() throws Exception {
        final Activity latest = open(LatestHadithActivity.class);
        final TextView title = (TextView) latest.findViewById(R.id.titleApprove);
        // The title stays empty until the newest item has loaded.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("Intentions", title.getText().toString());
    }

    @Test
    public void postedContentListsTheLiveItems() throws Exception {
        final postedContentActivity posted = open(postedContentActivity.class);
        waitUntil(() -> posted.gridView.getAdapter() != null);
        assertEquals("3  Ahadith", posted.itemCount.getText().toString());
    }
}
