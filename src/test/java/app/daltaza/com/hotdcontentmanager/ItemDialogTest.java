/*
 * Drives the item dialog opened from the waiting list through Robolectric, with one signed-in user
 * per test. The tests cover approving, unapproving, rejecting with a comment, posting live,
 * scheduling, tagging, text extraction and tolerance of an error page. Each test opens the list as
 * a given user id and name, opens an item's dialog by its id and clicks through it. It then checks
 * the outcome by the list's count, a toast or a server reply read with get. Server calls finish on
 * other threads, so outcomes are polled with waitUntil rather than asserted at once.
 */
package app.daltaza.com.hotdcontentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ItemDialogTest extends ServerTestBase {

    @Test
    public void approvingAWaitingItemTakesItOffTheListAndRecordsTheApprover() throws Exception {
        ApprovedFragment list = waitingList("4", "Omar Farooq");
        Dialog dialog = openDialog(list.gridView, "2");
        Button approve = (Button) dialog.findViewById(R.id.ApproveButton);
        assertEquals("Approve", approve.getText().toString());
        approve.performClick();
        // The count is asserted as 4 right after the click, before the toast is awaited, so the
        // item must leave the grid without waiting for the server.
        assertEquals(4, list.gridView.getAdapter().getCount());
        waitUntil(() -> ShadowToast.showedToast("Operation Successfull"));
        // The stats for user 4, the approver, must then show total_approved 4.
        assertTrue(get("/stats?id=4").contains("\"total_approved\":4"));
    }

    @Test
    public void anAdminUnapprovesAnApprovedItem() throws Exception {
        ApprovedFragment list = waitingList("1", "Aisha Rahman");
        // For user 1 the approve button on item 4 reads Reject, and clicking it must move item 4
        // into the rejected list.
        Button reject = (Button) openDialog(list.gridView, "4").findViewById(R.id.ApproveButton);
        assertEquals("Reject", reject.getText().toString());
        reject.performClick();
        waitUntil(() -> get("/getrejected").contains("\"id\":\"4\""));
    }

    @Test
    public void rejectingNeedsACommentLongerThanFiveCharacters() throws Exception {
        ApprovedFragment list = waitingList("7", "Yusuf Ali");
        openDialog(list.gridView, "3").findViewById(R.id.RejectButton).performClick();
        // The comment dialog is reached through the adapter's commentDialog field rather than as
        // the latest dialog.
        Dialog comment = ((CustomAdapter) list.gridView.getAdapter()).commentDialog;
        EditText text = (EditText) comment.findViewById(R.id.editTextComment);
        // Four characters are turned away with the too-short toast; the fourteen of "Needs a
        // source" are accepted and must appear in the rejected list.
        text.setText("weak");
        comment.findViewById(R.id.postComment).performClick();
        assertEquals("Comment is too Short ! ", ShadowToast.getTextOfLatestToast());
        text.setText("Needs a source");
        comment.findViewById(R.id.postComment).performClick();
        waitUntil(() -> get("/getrejected").contains("Needs a source"));
    }

    @Test
    public void userOnePostsAnApprovedItemToLiveAfterConfirming() throws Exception {
        ApprovedFragment list = waitingList("1", "Aisha Rahman");
        Button post = (Button) openDialog(list.gridView, "4").findViewById(R.id.postHadith);
        // Only visibility is checked up front; the click needs confirm before item 4 reaches the
        // recent list.
        assertEquals(View.VISIBLE, post.getVisibility());
        post.performClick();
        confirm();
        waitUntil(() -> get("/getrecent").contains("\"id\":\"4\""));
    }

    @Test
    public void anAdminSchedulesAnItemAndATakenDateIsTold() throws Exception {
        ApprovedFragment list = waitingList("4", "Omar Farooq");
        schedule(openDialog(list.gridView, "4"), 2026, 11, 22);
        waitUntil(() -> ShadowToast.showedToast("There is already a scheduled hadith for that date"));
        schedule(openDialog(list.gridView, "4"), 2026, 11, 24);
        // DatePickerDialog months are zero-based, so month 11 is December and the second date is
        // 24 Dec 2026, shown by the schedule as Thu, 24 Dec 2026; the first date, the 22nd, must
        // be reported as taken.
        waitUntil(() -> get("/customschedule").contains("Thu, 24 Dec 2026"));
    }

    private static void schedule(Dialog dialog, int year, int month, int day) {
        Button schedule = (Button) dialog.findViewById(R.id.postSchedule);
        schedule.performClick();
        // The picker is read as the latest dialog Robolectric recorded, so the schedule click must
        // open it directly.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A plain click opens the picker; a long click, after the date is set, submits it pending
        // the confirm.
        schedule.performLongClick();
        confirm();
    }

    @Test
    public void anOrdinaryUserDoesNotSeeTheAdminButtonsOfAnotherUsersItem() throws Exception {
        ApprovedFragment list = waitingList("7", "Yusuf Ali");
        Dialog dialog = openDialog(list.gridView, "5");
        // User 7 opens item 5 here; the admin controls must be INVISIBLE, which keeps their space,
        // not GONE.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ApproveButton).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.postHadith).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.postSchedule).getVisibility());
    }

    @Test
    public void taggingThroughTheSpinnerStoresTheTagsAndShowsTheCheckMark() throws Exception {
        final ApprovedFragment list = waitingList("4", "Omar Farooq");
        final Dialog dialog = openDialog(list.gridView, "1");
        // Waits until item 1's current tag has loaded into the dateDailog text view before opening
        // the spinner.
        waitUntil(() -> ((TextView) dialog.findViewById(R.id.dateDailog)).getText().toString().equals("Faith (Iman),"));
        dialog.findViewById(R.id.searchMultiSpinnerUnlimited).performClick();
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 2 is the third choice; with tag 1 already set, confirming must leave the server
        // holding tag ids 1 and 3.
        choices.getListView().performItemClick(null, 2, 2);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> get("/getposttags?id=1").equals("{\"items\":[{\"id\":1},{\"id\":3}]}"));

        final View spinner = openDialog(list.gridView, "2").findViewById(R.id.searchMultiSpinnerUnlimited);
        // Item 2 has no tags, so nothing shows when its choices have arrived: tap until they have.
        waitUntil(() -> {
            spinner.performClick();
            AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            shown.dismiss();
            return shown.getListView().getCount() > 0;
        });
        spinner.performClick();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Position 5 is the sixth choice; the server must then record comment TAGGED on item 2,
        // and after list.onResume its row must show imageCheck.
        second.getListView().performItemClick(null, 5, 5);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> get("/home").contains("\"id\":\"2\",\"user_id\":\"7\",\"approved\":\"0\",\"comment\":\"TAGGED\""));
        list.onResume();
        waitUntil(() -> rowOf(list.gridView, "2").findViewById(R.id.imageCheck).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theImagesTextIsReadIntoADialogAndCopiedToTheClipboard() throws Exception {
        ApprovedFragment list = waitingList("4", "Omar Farooq");
        Dialog dialog = openDialog(list.gridView, "2");
        assertTrue(dialog.findViewById(R.id.dialogBackground).getBackground() instanceof BitmapDrawable);
        final ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
        // Waits until the dialog's image holds a bitmap wider than 100 pixels, so the tap acts on
        // the loaded picture.
        waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 100);
        image.performClick();
        Dialog copy = ((CustomAdapter) list.gridView.getAdapter()).commentDialog;
        assertEquals("Extracted Text", shadowOf(copy).getTitle());
        String text = ((EditText) copy.findViewById(R.id.editTextComment)).getText().toString();
        assertTrue(text, text.contains("Your smile in the face of your brother is a charity."));
        // postComment in this dialog copies the extracted text; the clipboard's first item must
        // equal the text shown.
        copy.findViewById(R.id.postComment).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialog.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void anErrorPageInsteadOfTheItemsTagsLeavesTheDialogOpen() throws Exception {
        ApprovedFragment list = waitingList("4", "Omar Farooq");
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads go to the default handler, so collecting them here
        // catches a crash on the thread that reads the tags; the finally block restores the old
        // handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            serveAnErrorPage();
            Dialog dialog = openDialog(list.gridView, "1");
            // The item's tags arrive on OkHttp's thread, which bears the request's URL while it runs.
            waitUntil(() -> served.contains("/getposttags")
                    && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().contains("getposttags")));
            // An empty crash list and a still-open dialog show that the error page was absorbed.
            assertEquals(Collections.emptyList(), crashes);
            assertTrue(dialog.isShowing());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
