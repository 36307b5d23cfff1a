/*
 * Checks the round trip between the add-event screen and the colour list. Tapping the colour
 * swatch starts the list for a result, the list is built from that very intent, and its result is
 * handed back to the add screen by hand, because Robolectric does not pass results between
 * activities it builds separately. One test picks the third colour and checks both the swatch and
 * the saved event. The other presses back and expects a cancelled result that leaves the swatch
 * unchanged.
 */
package com.drarivo.suite.nicecountdown.activity;

import static com.drarivo.suite.nicecountdown.activity.AddEventActivityTest.saved;
import static com.drarivo.suite.nicecountdown.activity.AddEventActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.AppRun;
import com.drarivo.suite.nicecountdown.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The colour row of the add screen opens the colour list; the picked colour comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class EventColorSelectorActivityTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * The swatch colour is read from its background; the cast throws ClassCastException if that
     * background is not a ColorDrawable.
     */
    private static int shownColor(AddEventActivity add) {
        return ((ColorDrawable) add.findViewById(R.id.color_current).getBackground()).getColor();
    }

    private static EventColorSelectorActivity openColors(AddEventActivity add) {
        tap(add, R.id.color_current);
        // peek leaves the request queued, so returnResult can later take the same entry with
        // getNextStartedActivityForResult; taking it here would leave returnResult nothing to
        // take.
        Intent open = shadowOf(add).peekNextStartedActivityForResult().intent;
        assertEquals(EventColorSelectorActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(EventColorSelectorActivity.class, open).setup().get();
    }

    private static void returnResult(AddEventActivity add, EventColorSelectorActivity colors) {
        ShadowActivity.IntentForResult open = shadowOf(add).getNextStartedActivityForResult();
        // Feeds the colour screen's result code and intent into the add screen's onActivityResult,
        // matched to the request by its intent.
        shadowOf(add).receiveResult(open.intent, shadowOf(colors).getResultCode(), shadowOf(colors).getResultIntent());
    }

    @Test
    public void pickedColourIsShownAndSaved() {
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class).setup().get();
        // A title is needed so the saved event can be found as "Green" at the end.
        tap(add, R.id.title_current);
        ((TextView) add.findViewById(R.id.title_input)).setText("Green");
        EventColorSelectorActivity colors = openColors(add);
        ListView list = (ListView) colors.findViewById(R.id.list_color);
        // Position 2 is the third entry; the expected colour is read from the same index of
        // array_color, so the test holds whatever colours the array lists.
        list.performItemClick(list.getChildAt(2), 2, 2);
        returnResult(add, colors);

        String green = add.getResources().getStringArray(R.array.array_color)[2];
        assertEquals(Color.parseColor(green), shownColor(add));
        tap(add, R.id.btn_finish);
        // The event stores the array's colour string itself, not the parsed int.
        assertEquals(green, saved("Green").color);
    }

    @Test
    public void backLeavesTheColourAsItWas() {
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class).setup().get();
        // The swatch is read before the list opens, so the baseline is whatever colour the screen
        // starts with.
        int before = shownColor(add);
        EventColorSelectorActivity colors = openColors(add);
        colors.findViewById(R.id.btn_back).performClick();

        // Back must report RESULT_CANCELED, and returning that result must leave the swatch as it
        // was.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(colors).getResultCode());
        returnResult(add, colors);
        assertEquals(before, shownColor(add));
    }
}
