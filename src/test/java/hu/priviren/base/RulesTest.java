/*
 * Robolectric tests that pin down the library layer's rules by driving each piece directly: a
 * two-by-two role matrix, subscription status storage, the JSON reply-string helpers, Parcel and
 * JSON round trips of the models, and three custom controls. Subscription tests share storage
 * through the application context. A value written by one object there is read back by a fresh
 * object in the same test, so the order of init, restore and set calls matters. The controls are
 * built from synthetic attribute sets. The list is laid out at fixed pixel sizes before touch
 * events are dispatched, so every row position is known.
 */
package hu.priviren.base;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import hu.priviren.base.communication.CommunicationBase;
import hu.priviren.base.communication.MoodEnginePlaylistModel;
import hu.priviren.base.communication.model.AlbumModel;
import hu.priviren.base.communication.model.ArtistModel;
import hu.priviren.base.communication.model.GenreModel;
import hu.priviren.base.communication.model.MoodItemModel;
import hu.priviren.base.communication.model.NamedEntityModel;
import hu.priviren.base.communication.model.NowPlayingPlaylistModel;
import hu.priviren.base.communication.model.PlaylistModel;
import hu.priviren.base.communication.model.PlaylistTrackModel;
import hu.priviren.base.communication.model.SearchDataModel;
import hu.priviren.base.communication.model.SubscriptionStatusModel;
import hu.priviren.base.communication.model.TrackModel;
import hu.priviren.base.communication.role.BaseFunctionEnabled;
import hu.priviren.base.communication.role.SubscriptionStatusHelper;
import hu.priviren.base.customcontrol.BlinkedTextView;
import hu.priviren.base.customcontrol.DragNDropListView;
import hu.priviren.base.customcontrol.ThreeToggleButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the library layer's jobs rest on: the role matrix, subscription storage, the reply
 * helpers, the models' JSON and Parcel forms and the custom controls.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The Robolectric application context; subscription state written through it by one helper or
     * Roles instance is what the next one reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A two-function, two-type matrix: function 0 only for type 1, function 1 for both. */
    static class Roles extends BaseFunctionEnabled {
        @Override
        protected void createAuthorizedMatrix() {
            // The test's assertions read the matrix as rows indexed by function and columns by
            // subscription type, so this row-0 value means function 0 is refused for type 0 and
            // allowed for type 1.
            authorizedMatrix = new boolean[][]{{false, true}, {true, true}};
        }

        @Override
        public void reset() {
        }

        /**
         * Exposes the protected init so the test can store a subscription type, not just hold it
         * in memory.
         */
        void initWith(Context context, int type) {
            init(context, type);
        }

        /**
         * Exposes the protected restore, which loads the stored type into this instance.
         */
        void restoreFrom(Context context) {
            restore(context);
        }
    }

    @Test
    public void roleMatrixFollowsTheStoredSubscriptionType() {
        Roles fresh = new Roles();
        // With nothing stored yet, the restored type matches no column of the matrix, so even
        // function 1, which every known type allows, is refused.
        fresh.restoreFrom(context);
        assertFalse("nothing stored disables everything", fresh.isFunctionEnabled(1));

        // A throwaway instance stores type 1; only the separate instance restored on the next
        // lines proves the value went through storage.
        new Roles().initWith(context, 1);
        Roles restored = new Roles();
        restored.restoreFrom(context);
        assertTrue(restored.isFunctionEnabled(0));

        // setSubscriptionType changes only this instance's type, so the same object can be checked
        // against every column without storing again.
        restored.setSubscriptionType(0);
        assertFalse(restored.isFunctionEnabled(0));
        assertTrue(restored.isFunctionEnabled(1));
        // Function 2 has no row and type 2 has no column; both out-of-range lookups answer false
        // instead of throwing.
        assertFalse("unknown function", restored.isFunctionEnabled(2));
        restored.setSubscriptionType(2);
        assertFalse("unknown type", restored.isFunctionEnabled(1));
    }

    @Test
    public void subscriptionStatusKeepsWhatANullValueLeavesOut() {
        // On empty storage the two readers differ: the plain type reads -1, while a status model
        // still comes back with type 0.
        assertEquals(-1, SubscriptionStatusHelper.getSubscriptionType(context));
        assertEquals(0, SubscriptionStatusHelper.getSubscriptionStatus(context).getSubscriptionType());

        SubscriptionStatusModel status = new SubscriptionStatusModel();
        status.setServerTime(new Date(1000));
        status.setExpireTime(new Date(5000));
        status.setSubscriptionType(1);
        status.setPending(true);
        SubscriptionStatusHelper.setSubscriptionStatus(context, status);

        // This model leaves both dates null, so storing it keeps the earlier 1000 and 5000 ms
        // dates. Type and pending are not kept that way: pending reads back false, its default
        // here.
        SubscriptionStatusModel later = new SubscriptionStatusModel();
        later.setSubscriptionType(0);
        SubscriptionStatusHelper.setSubscriptionStatus(context, later);
        SubscriptionStatusModel read = SubscriptionStatusHelper.getSubscriptionStatus(context);
        assertEquals(5000, read.getExpireTime().getTime());
        assertEquals(1000, read.getServerTime().getTime());
        assertEquals(0, read.getSubscriptionType());
        assertFalse(read.isPending());

        // Setting only the type updates the type seen in the whole status read back.
        SubscriptionStatusHelper.setSubscriptionType(context, 1);
        assertEquals(1, SubscriptionStatusHelper.getSubscriptionStatus(context).getSubscriptionType());
    }

    @Test
    public void replyHelpersStripQuotesAndBrackets() {
        // Quote stripping parses the value as a JSON string, so the escaped \" in the middle comes
        // back as a bare quote.
        assertEquals("abc", CommunicationBase.RemoveOuterQuote("\"abc\""));
        assertEquals("a\"b", CommunicationBase.RemoveOuterQuote("\"a\\\"b\""));
        assertNull(CommunicationBase.RemoveOuterQuote(null));
        // An unterminated string cannot be parsed and yields null instead of a partly stripped
        // value.
        assertNull("not JSON", CommunicationBase.RemoveOuterQuote("\"open"));
        assertEquals("{\"a\":1}", CommunicationBase.RemoveOuterArray("[{\"a\":1}]"));
        // A two-character "[]" is returned as given instead of being cut to an empty string.
        assertEquals("too short to strip", "[]", CommunicationBase.RemoveOuterArray("[]"));
    }

    @Test
    public void modelsSurviveParcelAndJson() throws Exception {
        TrackModel track = new TrackModel();
        track.setUid("t1");
        track.setName("Song");
        track.setArtists(new ArrayList<ArtistModel>(Arrays.asList(new ArtistModel("a1", "Singer"))));
        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end; rewinding to 0 is needed before CREATOR
        // reads it back.
        parcel.setDataPosition(0);
        TrackModel copy = TrackModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("t1", copy.getUid());
        assertEquals("Song", copy.getName());
        // Artists compare by uid alone, so "a1" with a different name still equals the copied
        // artist.
        assertEquals("artists are equal by uid", new ArtistModel("a1", "other name"), copy.getArtists().get(0));

        // Round trips through getJSONObject, whose keys the next assertion writes out by hand as
        // "UID" and "Name".
        NamedEntityModel named = NamedEntityModel.createNamedEntity(new NamedEntityModel("g1", "Jazz").getJSONObject());
        assertEquals("g1", named.getUid());
        assertEquals("Jazz", named.getName());
        assertNull("an empty name is no entity",
                NamedEntityModel.createNamedEntity(new JSONObject("{\"UID\":\"g2\",\"Name\":\"\"}")));
        // A name-only entity has no uid, so it does not equal "g1" even though both names are
        // "Jazz".
        assertFalse("a name-only entity has no uid to match", new NamedEntityModel("Jazz").equals(named));
        assertFalse("another type is never equal", named.equals("g1"));

        // In an intent they carry no file descriptors, whatever their hash codes.
        for (Class<? extends Parcelable> type : Arrays.asList(AlbumModel.class, ArtistModel.class, GenreModel.class,
                MoodEnginePlaylistModel.class, MoodItemModel.class, NamedEntityModel.class, NowPlayingPlaylistModel.class,
                PlaylistModel.class, PlaylistTrackModel.class, SearchDataModel.class, TrackModel.class)) {
            // Each type needs a public no-argument constructor. The loop keeps building instances
            // until one has the CONTENTS_FILE_DESCRIPTOR bit set in its hash code, so a model
            // whose contents flags followed its hash would make the intent report a file
            // descriptor.
            Parcelable model = type.newInstance();
            while ((model.hashCode() & Parcelable.CONTENTS_FILE_DESCRIPTOR) == 0) {
                model = type.newInstance();
            }
            assertFalse(type.getSimpleName(), new Intent().putExtra("model", model).hasFileDescriptors());
        }
    }

    @Test
    public void threeToggleButtonAdvancesBeforeItsListenerRuns() {
        // The state attribute "2" sets the starting state before any click.
        ThreeToggleButton button = new ThreeToggleButton(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.state, "2").build());
        assertEquals(2, button.getState());
        final ArrayList<Integer> seen = new ArrayList<Integer>();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seen.add(((ThreeToggleButton) v).getState());
            }
        });
        button.performClick();
        button.performClick();
        button.performClick();
        // The listener sees the state after each advance, so starting at 2 it records 0, 1, 2: the
        // state wraps after 2.
        assertEquals(Arrays.asList(0, 1, 2), seen);
    }

    @Test
    public void blinkedTextViewReturnsToItsColourWhenStopped() {
        BlinkedTextView view = new BlinkedTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.blinkColor, "#ff0000").build());
        int before = view.getCurrentTextColor();
        // The colour in place when the animation starts is what stopAnimate restores, so the red
        // set mid-blink is dropped.
        view.startAnimate();
        view.setTextColor(Color.RED);
        view.stopAnimate();
        assertEquals(before, view.getCurrentTextColor());

        // Without the attribute it blinks to holo blue, the colour and not its resource id.
        BlinkedTextView plain = new BlinkedTextView(context, Robolectric.buildAttributeSet().build());
        // The private blink animator is read by reflection; moving it to fraction 1 makes its
        // animated value the end colour.
        ValueAnimator blink = ReflectionHelpers.getField(plain, "colorAnim");
        blink.setCurrentFraction(1f);
        // The end value must equal the resolved colour int; a raw resource id would fail this
        // comparison.
        assertEquals(context.getResources().getColor(android.R.color.holo_blue_light), blink.getAnimatedValue());
    }

    @Test
    public void dragNDropListViewDropsOnlyWhenDraggedByTheGrabber() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int grabberId = View.generateViewId();
        DragNDropListView list = new DragNDropListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b", "c", "d")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(getContext());
                TextView grabber = new TextView(getContext());
                grabber.setId(grabberId);
                row.addView(grabber, new LinearLayout.LayoutParams(50, 100));
                row.addView(new TextView(getContext()), new LinearLayout.LayoutParams(200, 100));
                return row;
            }
        });
        final int[] dropped = {-1, -1};
        list.setDropListener(new DragNDropListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                dropped[0] = from;
                dropped[1] = to;
            }
        });
        list.setGrabberId(grabberId);
        // Each row is a 50 px grabber and a 200 px text, both 100 px tall, so a 400 px list shows
        // rows 0 to 3 at 100 px steps.
        activity.setContentView(list, new ViewGroup.LayoutParams(250, 400));
        // Measuring and laying out by hand gives the rows real bounds before any touch event
        // arrives.
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 400);

        // x = 150 falls in the 200 px text beside the grabber, so the drag from row 0 to row 2
        // drops nothing.
        drag(list, 150, 50, 250);
        assertEquals("touched outside the grabber", -1, dropped[0]);
        // x = 20 is inside the grabber; y 50 lies in row 0 and y 250 in row 2, giving drop(0, 2).
        drag(list, 20, 50, 250);
        assertEquals(0, dropped[0]);
        assertEquals(2, dropped[1]);

        dropped[0] = -1;
        // A grabber id of -1 turns dragging off, so the same grabber drag no longer drops.
        list.setGrabberId(-1);
        drag(list, 20, 50, 250);
        assertEquals("dragging turned off", -1, dropped[0]);
    }

    /**
     * Sends down, a move to the midpoint (150 for 50 to 250), a move to the target and up, 10 ms
     * apart at one x.
     */
    private static void drag(View list, float x, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
