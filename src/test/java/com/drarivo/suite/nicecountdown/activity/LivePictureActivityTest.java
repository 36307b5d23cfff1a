/*
 * Exercises the network picture grid opened from the add-event screen. Pages are loaded from the
 * local server, and a drag at the bottom loads the next page. A picked picture is returned and
 * saved as the new event's image path. Page one is cached in the Picture table and refreshed, and
 * the footer reports the end of the list or a missing network. Helpers read the grid's adapter,
 * build waitFor conditions on the item count and fake a finger drag, and the expected ids are p01
 * upward in sort order.
 */
package com.drarivo.suite.nicecountdown.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drarivo.suite.nicecountdown.AppRun.setNetwork;
import static com.drarivo.suite.nicecountdown.AppRun.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.model.Picture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The network picture grid of AddEventActivity's picture button, against the back-end
 * stand-in (45 photos in its catalogue, pages of 30).
 */
@RunWith(RobolectricTestRunner.class)
public class LivePictureActivityTest {

    @Rule
    public AppRun run = new AppRun();

    // The ids of the pictures the grid holds, in order (footer cells hold none)
    private static List<String> shown(GridView grid) {
        List<String> ids = new ArrayList<String>();
        // Items for which getItem returns null are skipped, so footer positions never count toward
        // the size.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Picture picture = (Picture) grid.getAdapter().getItem(i);
            if (picture != null) ids.add(picture.picId);
        }
        return ids;
    }

    /**
     * The condition re-reads the adapter on each call, so it sees pages that arrive while waitFor
     * polls; it asks for an exact count, so 31 items would not match 30.
     */
    private static Callable<Boolean> shows(final GridView grid, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(grid).size() == count;
            }
        };
    }

    // Jumps to the last row, then drags the grid up a little and lets go, as a finger would
    private static void scrollToEnd(GridView grid) {
        // Selecting the last item scrolls the final rows into place before the drag.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        // Runs the layout that the selection scheduled, so the touches land on a grid already at
        // its bottom.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The drag starts at the grid's centre and moves 100 pixels up; the tests rely on this
        // gesture loading the next page.
        int x = grid.getWidth() / 2, y = grid.getHeight() / 2;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    private static List<String> ids(int from, int to) {
        List<String> ids = new ArrayList<String>();
        // Ids are zero-padded to two digits: ids(1, 3) gives p01, p02, p03.
        for (int i = from; i <= to; i++) ids.add(String.format("p%02d", i));
        return ids;
    }

    @Test
    public void pickedNetworkPictureIsSavedWithTheNewEvent() throws Exception {
        AddEventActivity addEvent = Robolectric.buildActivity(AddEventActivity.class).setup().get();
        addEvent.findViewById(R.id.select_from_net).performClick();
        // The request's intent both builds the picture screen and later matches its result back to
        // this request.
        ShadowActivity.IntentForResult request = shadowOf(addEvent).getNextStartedActivityForResult();

        LivePictureActivity live = Robolectric.buildActivity(LivePictureActivity.class, request.intent).setup().get();
        GridView grid = (GridView) live.findViewById(R.id.grid_view);
        waitFor(shows(grid, 30));
        assertEquals(ids(1, 30), shown(grid));
        scrollToEnd(grid);
        waitFor(shows(grid, 45));
        assertEquals(ids(1, 45), shown(grid));

        // Position 44 is the 45th picture, p45, the last one the second page brought.
        int last = 44;
        grid.setSelection(last);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts visible children only, so the position is offset by the first visible
        // one; with 36 first visible, position 44 is child 8.
        View cell = grid.getChildAt(last - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, last, grid.getItemIdAtPosition(last));
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());

        // The picture screen's result is passed to the add screen by hand, as Robolectric does not
        // deliver it.
        shadowOf(addEvent).receiveResult(request.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());
        ((EditText) addEvent.findViewById(R.id.title_input)).setText("trip");
        addEvent.findViewById(R.id.btn_finish).performClick();
        List<CountDown> saved = new Select().from(CountDown.class).execute();
        CountDown trip = null;
        for (CountDown event : saved) if ("trip".equals(event.title)) trip = event;
        // The saved path is the server's base URL joined to the picture's relative image_url.
        assertEquals(run.server.getBaseUrl() + "/images/p45.png", trip.imagePath);
    }

    @Test
    public void pageOneIsCachedShownFirstAndRefreshed() throws Exception {
        GridView grid = (GridView) Robolectric.buildActivity(LivePictureActivity.class).setup().get().findViewById(R.id.grid_view);
        waitFor(shows(grid, 30));
        // Only page one was loaded here, so the table should hold exactly its 30 rows in sort
        // order.
        List<Picture> rows = new Select().from(Picture.class).orderBy("Sort ASC").execute();
        List<String> cached = new ArrayList<String>();
        for (Picture row : rows) cached.add(row.picId);
        assertEquals(ids(1, 30), cached);

        // With the server down the cached page fills the grid at once, and stays
        run.server.stop();
        grid = (GridView) Robolectric.buildActivity(LivePictureActivity.class).setup().get().findViewById(R.id.grid_view);
        // Checked right after setup with no waiting, so the cached rows must be shown before any
        // answer comes.
        assertEquals(ids(1, 30), shown(grid));
        // Gives the failing request time to come back; after the idle, the grid must still hold
        // the cache, so a failed refresh never empties it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ids(1, 30), shown(grid));

        // A changed page 1 replaces both the cached grid and the table
        run.server = BackendServer.start();
        // A new server may listen on another port, so the app is pointed at it again through the
        // countdown.server property.
        System.setProperty("countdown.server", run.server.getBaseUrl());
        run.server.setData("photos.json", "{\"photos\":[{\"id\":\"n1\",\"image_url\":\"/images/n1.png\",\"sort\":1},"
                + "{\"id\":\"n2\",\"image_url\":\"/images/n2.png\",\"sort\":2}]}");
        grid = (GridView) Robolectric.buildActivity(LivePictureActivity.class).setup().get().findViewById(R.id.grid_view);
        waitFor(shows(grid, 2));
        // Two rows rather than 32 show that the new page one replaced the cached rows instead of
        // being added to them.
        assertEquals(2, new Select().from(Picture.class).execute().size());
        // n1 comes first because its sort value is 1.
        assertEquals("n1", shown(grid).get(0));
    }

    @Test
    public void footerTellsTheEndOfTheListAndNoNetwork() throws Exception {
        LivePictureActivity live = Robolectric.buildActivity(LivePictureActivity.class).setup().get();
        GridView grid = (GridView) live.findViewById(R.id.grid_view);
        waitFor(shows(grid, 30));
        scrollToEnd(grid);
        waitFor(shows(grid, 45));
        // Page 3 is empty: the spinner goes and the footer says all is loaded
        scrollToEnd(grid);
        final TextView footerText = (TextView) live.findViewById(R.id.load_txt);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footerText.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.text_msg_done));
            }
        });
        // Once the end is reached the spinner is hidden, and no further page has added items.
        assertEquals(View.GONE, live.findViewById(R.id.progressbar).getVisibility());
        assertEquals(45, shown(grid).size());

        // Offline with no cache: no request, the footer says the network is down
        new com.activeandroid.query.Delete().from(Picture.class).execute();
        setNetwork(-1);
        live = Robolectric.buildActivity(LivePictureActivity.class).setup().get();
        // The message is checked straight after setup with no waiting, since no request is made.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_msg_net_error),
                ((TextView) live.findViewById(R.id.load_txt)).getText().toString());
        assertEquals(View.GONE, live.findViewById(R.id.progressbar).getVisibility());
        assertEquals(0, shown((GridView) live.findViewById(R.id.grid_view)).size());
    }
}
