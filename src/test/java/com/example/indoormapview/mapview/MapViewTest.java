/*
 * Checks the map view on its own, in a bare 400 x 400 px Robolectric activity. The floor bitmap
 * must be fitted and centred, a two-finger spread must zoom, a one-finger drag must pan, screen
 * points must convert to floor points, and a tap inside a drawn room must reach that room's
 * listener. MapHelper builds the layers and loads the floor. The test waits on the load callback,
 * then drives the view only through synthetic MotionEvents built by event, and reads the zoom and
 * matrix back.
 */
package com.example.indoormapview.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.example.indoormapview.mapview.components.RoomObject;
import com.example.indoormapview.mapview.mapLayers.MapLayer;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewTest {
    /**
     * Every event shares this down time, taken when the test object is created.
     */
    private final long down = SystemClock.uptimeMillis();

    @Test
    public void showsTheFloorPansZoomsAndHandsATapToTheLayerUnderIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = new MapView(activity);
        activity.setContentView(map, new ViewGroup.LayoutParams(400, 400));
        // Idling the main looper lets the view be laid out at 400 x 400 before the floor is
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();

        MapHelper helper = new MapHelper(map, true);
        helper.initCustomObjectLayer();
        helper.initChairLayer();
        helper.initRoomLayer();
        helper.initCurrentUserLayer(activity);
        helper.initUserLayer(activity);
        // The latch is released by onMapLoadSuccess. The 5 s await fails the test if the floor
        // never loads.
        final CountDownLatch loaded = new CountDownLatch(1);
        helper.mapCallBack(new MapViewListener() {
            @Override public void onMapLoadSuccess() { loaded.countDown(); }
            @Override public void onMapLoadFail() { }
        });
        helper.setFloor(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        // Polls up to 100 times, 10 ms apart (about a second), until the view accepts a touch. The
        // loop ends either way, and the later checks catch a view that never became ready.
        for (int i = 0; i < 100 && !map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 0, 0)); i++) {
            Thread.sleep(10);
        }

        // the 800x400 floor is fitted at zoom 0.5 and centred: it covers y 100..300 of the view
        MapLayer floor = (MapLayer) map.getLayers().get(0);
        assertEquals(800, floor.getImage().getWidth());
        assertEquals(0.5f, map.getCurrentZoom(), 0.001f);
        // The fitted floor covers y 100..300, so y 110 lies on it and y 90 lies above it.
        assertTrue(map.withFloorPlan(200, 110));
        assertFalse(map.withFloorPlan(200, 90));

        // two fingers spread from 100 to 200 px apart around (200, 200): zoom 1
        map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 150, 200));
        // Shifting 1 into the pointer-index bits marks the second finger going down. Because event
        // mirrors pointer 1 at 400 - x, the fingers sit at 150 and 250 (100 px apart); after the
        // move they sit at 100 and 300 (200 px apart), so zoom doubles from 0.5 to 1.
        map.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 150, 200));
        map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 2, 100, 200));
        map.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 200));
        map.onTouchEvent(event(MotionEvent.ACTION_UP, 1, 100, 200));
        assertEquals(1f, map.getCurrentZoom(), 0.001f);

        // one finger drags the floor 60 px left and 20 px up
        map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 200, 200));
        map.onTouchEvent(event(MotionEvent.ACTION_MOVE, 1, 140, 180));
        map.onTouchEvent(event(MotionEvent.ACTION_UP, 1, 140, 180));
        float[] values = new float[9];
        map.getCurrentMatrix().getValues(values);
        // Before the spread the matrix translates by (0, 100). Scaling by 2 about (200, 200) gives
        // x 200 - 2*200 = -200 and y 200 - 2*100 = 0. The drag then adds -60 and -20.
        assertEquals(-260f, values[2], 0.001f);
        assertEquals(-20f, values[5], 0.001f);

        // a room at floor (500, 100), 100x80, is now on screen at (240, 80)
        float[] touched = map.convertTouchEventToMapCoOrdinate(290, 120);
        assertEquals(550f, touched[0], 0.001f);
        assertEquals(140f, touched[1], 0.001f);
        RoomObject room = new RoomObject();
        room.setId("7");
        room.setxPos(500);
        room.setyPos(100);
        room.setWidth(100);
        room.setHeight(80);
        ArrayList<Object> rooms = new ArrayList<>();
        rooms.add(room);
        final RoomObject[] tapped = new RoomObject[1];
        // The listener records which room the layer reports as tapped.
        helper.drawRooms(rooms, object -> tapped[0] = object);
        map.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1, 290, 120));
        map.onTouchEvent(event(MotionEvent.ACTION_UP, 1, 290, 120));
        assertEquals("7", tapped[0].getId());
        // The tap is handled by the room layer, and the view's isListenerCalled flag is expected
        // to stay false.
        assertFalse(map.isListenerCalled);
    }

    /** Pointer 1, when present, sits mirrored about x = 200. */
    private MotionEvent event(int action, int pointers, float x, float y) {
        // Pointer ids run 0..pointers-1 and match their indices.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Mirroring keeps both fingers centred on x = 200. For example, x 150 puts pointer 1
            // at 250.
            coords[i].x = i == 0 ? x : 400 - x;
            coords[i].y = y;
        }
        // Meta state, button state, device, edge flags, source and flags are all 0; x and y
        // precision are 1.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
