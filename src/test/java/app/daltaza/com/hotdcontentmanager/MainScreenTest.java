/*
 * Exercises the main screen's four tabs and the rejected-items screen against the content server
 * started for each test. tab signs in, builds MainActivity, moves its ViewPager and idles the main
 * looper so that the page's fragment is created, then finds the fragment by the tag that
 * FragmentPagerAdapter gives it. Lists load in the background, so each test waits until an adapter
 * or a text appears before it reads the fragment's fields. The last three tests serve an error
 * page, close the screen early or stop the server, and mostly pass by not throwing while queued
 * tasks deliver their results.
 */
package app.daltaza.com.hotdcontentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ServerTestBase {

    /** Signs in and opens the main screen on the given tab. */
    private static Fragment tab(int position) {
        // Without a session MainActivity finishes and goes to sign-in, so the session is stored
        // first.
        signIn("4", "Omar Farooq");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainPager);
        pager.setCurrentItem(position);
        shadowOf(main.getMainLooper()).idle();
        // The tag is "android:switcher:" plus the pager id, a colon and the position, and the
        // lookup gives null if that page was never created.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainPager + ":" + position);
    }

    @Test
    public void theWaitingListShowsItsItemsAndReversesThem() throws Exception {
        ApprovedFragment list = waitingList("4", "Omar Farooq");
        assertEquals("5 Unapproved Ahadith", list.itemCount.getText().toString());
        assertEquals("3", list.hadithList.get(0).getId());
        list.reverseButton.performClick();
        // With five items, the item with id 3 moves from index 0 to index 4; the check reads the
        // grid adapter's list because that is what the grid shows.
        assertEquals("3", ((CustomAdapter) list.gridView.getAdapter()).ahadith.get(4).getId());
        list.showRejectedBtn.performClick();
        assertEquals(RejectedActivity.class.getName(),
                shadowOf(list.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theScheduleTabListsScheduledItemsWithTheirDates() throws Exception {
        final CustomScheduleFragment schedule = (CustomScheduleFragment) tab(1);
        waitUntil(() -> schedule.gridView.getAdapter() != null);
        assertEquals("1 Custom Scheduled Ahadith", schedule.itemCount.getText().toString());
        // A null convertView makes the adapter inflate a new row, and the date is read from that
        // row.
        TextView date = (TextView) schedule.gridView.getAdapter().getView(0, null, schedule.gridView).findViewById(R.id.date);
        assertTrue(date.getText().toString().startsWith("Scheduled at :Dec 22, 2026"));
    }

    @Test
    public void theRejectedTabShowsCommentsAndReapprovesARow() throws Exception {
        final RejectedFragment rejected = (RejectedFragment) tab(2);
        waitUntil(() -> rejected.listView.getAdapter() != null);
        ListView list = rejected.listView;
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Please add the full reference.", ((TextView) row.findViewById(R.id.comment)).getText().toString());
        // The row leaves the adapter at once, so the count drops from two to one before the server
        // is asked; the server is then polled until its home list holds id 6.
        row.findViewById(R.id.rApprove).performClick();
        assertEquals(1, list.getAdapter().getCount());
        waitUntil(() -> get("/home").contains("\"id\":\"6\""));
    }

    @Test
    public void theProfileShowsTheUsersStatsAndLogsOut() throws Exception {
        final UserFragment profile = (UserFragment) tab(3);
        assertEquals("Omar Farooq", profile.userName.getText().toString());
        waitUntil(() -> profile.totalApprovedUser.getText().toString().endsWith("= 3"));
        assertEquals("Total FCM Registerations=1234", profile.fcm.getText().toString());
        // getNextStartedActivity removes the intent it returns, so each click is checked before
        // the next one is made.
        profile.postedContent.performClick();
        assertEquals(postedContentActivity.class.getName(), nextStarted(profile));
        profile.tagActivityBtn.performClick();
        assertEquals(tagManagerActivity.class.getName(), nextStarted(profile));
        profile.newLayoutBtn.performClick();
        assertEquals(frontIndexActivity.class.getName(), nextStarted(profile));

        profile.logout.performClick();
        // Logout asks for confirmation first; confirm presses the dialog's positive button and
        // idles the looper.
        confirm();
        assertTrue(profile.getActivity().isFinishing());
        assertFalse(new SessionManager(profile.getContext()).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), nextStarted(profile));
    }

    private static String nextStarted(Fragment fragment) {
        return shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theRejectedScreenListsRejectedItems() throws Exception {
        signIn("4", "Omar Farooq");
        final RejectedActivity activity = Robolectric.setupActivity(RejectedActivity.class);
        waitUntil(() -> activity.listView.getAdapter() != null);
        assertEquals("Neighbours", activity.hadithList.get(0).getTitle());
        assertEquals("Please add the full reference.", activity.hadithList.get(0).getComment());
        TextView date = (TextView) activity.listView.getAdapter().getView(0, null, activity.listView).findViewById(R.id.rDate);
        // The pattern accepts the date with or without a comma before the time and any whitespace
        // before PM; the message argument shows the actual text on a mismatch.
        assertTrue(date.getText().toString(), date.getText().toString().matches("Nov 19, 2026,? 12:15:00\\sPM"));
    }

    @Test
    public void anErrorPageInsteadOfTheListsIsToldAndTheTabsStayUsable() throws Exception {
        serveAnErrorPage();
        final RejectedFragment rejected = (RejectedFragment) tab(2);
        // Page 1 lies next to page 2, within the ViewPager's default offscreen limit of one page,
        // so it was created without being shown.
        final CustomScheduleFragment schedule = (CustomScheduleFragment) rejected.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainPager + ":1");
        waitUntil(() -> rejected.listView.getAdapter() != null && schedule.itemCount.getText().length() > 0);
        assertEquals("0 Custom Scheduled Ahadith", schedule.itemCount.getText().toString());
        assertTrue(ShadowToast.showedToast("No Custom Scheduled Items Right Now !"));

        final ApprovedFragment list = (ApprovedFragment) tab(0);
        // Against the error page the count reads "0", whereas an unreachable server leaves the
        // count text empty.
        waitUntil(() -> list.itemCount.getText().toString().equals("0 Unapproved Ahadith"));
        // Reversing an empty list must not throw.
        list.reverseButton.performClick();
        final RejectedActivity activity = Robolectric.setupActivity(RejectedActivity.class);
        waitUntil(() -> activity.listView.getAdapter() != null);
        // The lists' adapters then ask for the tags.
        finishTasks();
        // A second round is needed because the results delivered by the first round start more
        // tasks; the test has no assertion after this and passes if none of those tasks throws.
        finishTasks();
    }

    @Test
    public void leavingTheMainScreenBeforeItsListsArriveIsHarmless() throws Exception {
        final CountDownLatch left = new CountDownLatch(1);
        // Tasks started with AsyncTask.execute run one at a time on this executor, so blocking it
        // keeps every load that the screen starts queued until the activity has been destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            signIn("4", "Omar Farooq");
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ((ViewPager) main.get().findViewById(R.id.mainPager)).setCurrentItem(2);
            main.pause().stop().destroy();
        } finally {
            // Released in finally, so that a failure above cannot leave the executor blocked for
            // later tasks.
            left.countDown();
        }
        // Runs the queued loads now, which delivers their results to an activity that has already
        // been destroyed.
        finishTasks();
    }

    @Test
    public void anUnreachableServerIsTold() throws Exception {
        stopServer();
        ApprovedFragment list = (ApprovedFragment) tab(0);
        waitUntil(() -> ShadowToast.showedToast("Unable to Fetch Data From Server, Please Check Your Network Connection"));
        // With no answer the count text stays empty, unlike the error page's "0 Unapproved
        // Ahadith".
        assertEquals("", list.itemCount.getText().toString());
    }
}
