/*
 * Checks how FieldSurfaceViewSrSlmn places, times and voices the cat by drawing it into bitmaps,
 * and provides static helpers that the service test reuses. showOn gives a view its size and
 * surface. passTime and toFrame shift its private clocks by reflection instead of waiting. draw
 * renders the current frame into a bitmap of the view's size, and drawn and soundPlayed read the
 * result back. Each view built by view() is kept in created so the @After hook can end its
 * surface.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.LayoutInflater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldSurfaceViewSrSlmnTest {

    /**
     * ARGB colours the tests expect at the centre of the drawn cat, for regular frames and for low
     * frames.
     */
    private static final int CAT = 0xFF6D4C41, LOW_CAT = 0xFF00897B;
    /**
     * The raw sounds soundPlayed checks; a play of any one of them counts.
     */
    private static final int[] SOUNDS = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4};
    /**
     * Every view built by view() during the current test; destroySurfaces ends each one's surface
     * afterwards.
     */
    private final List<FieldSurfaceViewSrSlmn> created = new ArrayList<>();

    @After
    public void destroySurfaces() {
        for (FieldSurfaceViewSrSlmn view : created) {
            view.surfaceDestroyed(view.getHolder());
        }
    }

    /** Gives the view its surface of w x h pixels, as the window does, which starts its draw thread. */
    static void showOn(FieldSurfaceViewSrSlmn view, int w, int h) {
        // layout sets getWidth and getHeight, which draw() uses for the bitmap size; with a zero
        // size Bitmap.createBitmap would throw.
        view.layout(0, 0, w, h);
        view.surfaceChanged(view.getHolder(), PixelFormat.TRANSLUCENT, w, h);
        view.surfaceCreated(view.getHolder());
    }

    /** Moves the view's start on by ms, as if that much of its delay had passed. */
    static void passTime(FieldSurfaceViewSrSlmn view, long ms) throws Exception {
        Field startTime = clock("startTime");
        // Moving startTime back by ms makes the view count that much of its delay as gone. Calls
        // add up, so 9000 then 1000 equals one call with 10000.
        startTime.setLong(view, startTime.getLong(view) - ms);
    }

    /** Sets the view's pass clock so that frame n is due now. */
    static void toFrame(FieldSurfaceViewSrSlmn view, int n) throws Exception {
        // Elapsed time becomes n*50+25 ms. For n=200 that is 10025 ms, which at 50 ms a frame is
        // frame 200 with 25 ms to spare, so a short pause before draw does not tip it into frame
        // 201.
        clock("frameStartTime").setLong(view, System.currentTimeMillis() - n * 50L - 25);
    }

    private static Field clock(String name) throws Exception {
        // getDeclaredField finds only fields declared on FieldSurfaceViewSrSlmn itself, and
        // setAccessible lets the private clocks be read and written.
        Field field = FieldSurfaceViewSrSlmn.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Bitmap draw(FieldSurfaceViewSrSlmn view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bounds of the pixels drawn, empty when the canvas is blank. */
    static Rect drawn(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Rect bounds = new Rect();
        // Pixels are row-major: index i is column i % w and row i / w. For example, i=1445 with
        // w=720 is (5, 2), added as the 1x1 rect (5,2,6,3).
        for (int i = 0; i < pixels.length; i++) {
            // Zero is fully transparent black, the colour of an untouched bitmap, so any other
            // value marks a drawn pixel.
            if (pixels[i] != 0) {
                // A union with an empty Rect sets it to the given rect, so the first drawn pixel
                // starts the bounds.
                bounds.union(i % w, i / w, i % w + 1, i / w + 1);
            }
        }
        return bounds;
    }

    static boolean soundPlayed(FieldSurfaceViewSrSlmn view) {
        ShadowSoundPool pool = shadowOf(view.soundPool);
        for (int sound : SOUNDS) {
            if (pool.wasResourcePlayed(sound)) {
                return true;
            }
        }
        return false;
    }

    private FieldSurfaceViewSrSlmn view(int delayMode, int edge, int w, int h) {
        FieldSurfaceViewSrSlmn view = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.activity_cat_srslmn, null).findViewById(R.id.view_Scan);
        // Delay mode 0 draws at once, while mode 1 keeps the canvas blank past 9 s and draws by 10
        // s, as canvasStaysBlankUntilTheDelayHasPassed shows.
        view.setModes(delayMode, 2);
        view.setMouseEdge(edge);
        view.setMouseSize(0);
        showOn(view, w, h);
        created.add(view);
        return view;
    }

    @Test
    public void catIsPlacedByEdgeInPortraitAndLandscape() {
        // Each row: edge, width, height, then the side it lands on: 0 left, 1 right, 2 bottom, 3 top.
        int[][] cases = {{0, 720, 1280, 0}, {1, 720, 1280, 1}, {2, 720, 1280, 2}, {3, 720, 1280, 3},
                {0, 1280, 720, 2}, {1, 1280, 720, 3}, {2, 1280, 720, 1}, {3, 1280, 720, 0}};
        for (int[] c : cases) {
            Rect bounds = drawn(draw(view(0, c[0], c[1], c[2])));
            String at = "edge " + c[0] + " on " + c[1] + "x" + c[2] + ": " + bounds;
            assertFalse(at, bounds.isEmpty());
            // Each side is judged against half the width or height: on a 720-wide screen, right <=
            // 360 means the cat is in the left half. In landscape the mapping turns: edge 0 lands
            // at the bottom, 1 at the top, 2 on the right and 3 on the left.
            boolean[] sides = {bounds.right <= c[1] / 2, bounds.left >= c[1] / 2,
                    bounds.top >= c[2] / 2, bounds.bottom <= c[2] / 2};
            assertTrue(at, sides[c[3]]);
        }
    }

    @Test
    public void smallScreensUpTo800x704UseLowCatFrames() {
        // 800x704 still gets low frames, while one more pixel of height, 800x705, gets regular
        // frames.
        Bitmap low = draw(view(0, 2, 800, 704));
        Rect lowBounds = drawn(low);
        assertEquals(LOW_CAT, low.getPixel(lowBounds.centerX(), lowBounds.centerY()));

        Bitmap big = draw(view(0, 2, 800, 705));
        Rect bigBounds = drawn(big);
        assertEquals(CAT, big.getPixel(bigBounds.centerX(), bigBounds.centerY()));
    }

    @Test
    public void canvasStaysBlankUntilTheDelayHasPassed() throws Exception {
        FieldSurfaceViewSrSlmn view = view(1, 2, 720, 1280);
        // Uses delay mode 1: blank at the start, still blank after 9 s, drawn after 10 s.
        assertTrue(drawn(draw(view)).isEmpty());
        passTime(view, 9_000);
        assertTrue(drawn(draw(view)).isEmpty());
        passTime(view, 1_000);
        assertFalse(drawn(draw(view)).isEmpty());
    }

    @Test
    public void framesAdvanceEvery50msAndMirrorEverySecondPass() throws Exception {
        FieldSurfaceViewSrSlmn view = view(0, 2, 720, 1280);
        Rect first = drawn(draw(view));
        // With delay mode 0, drawing begins at frame 0.
        assertEquals(0, view.frameIndex);

        toFrame(view, 200);
        Rect later = drawn(draw(view));
        assertEquals(200, view.frameIndex);
        // After 200 frames the cat has moved right far enough that its new bounds start past the
        // old right edge.
        assertTrue(first + " then " + later, later.left > first.right);

        // Frame 200 still reads index 200 and frame 403 reads index 0, so a pass spans 403 frames
        // and 403 begins the second pass.
        toFrame(view, 403);
        Rect mirrored = drawn(draw(view));
        assertEquals(0, view.frameIndex);
        // The second pass is mirrored across the 720-pixel width, so its first frame lies at or
        // right of 720 minus the first frame's right edge.
        assertTrue(first + " mirrored " + mirrored, mirrored.left >= 720 - first.right);
    }

    @Test
    public void soundsPlayAtFrames20And200And353OnlyWhenSoundIsOn() throws Exception {
        FieldSurfaceViewSrSlmn view = view(0, 2, 720, 1280);
        view.setSound(true);
        view.setSoundOnOff(true);
        // Every frame from 19 to 353 is drawn in order, and only 20, 200 and 353 may play.
        // clearPlayed resets the record so each frame is judged on its own.
        for (int frame = 19; frame <= 353; frame++) {
            toFrame(view, frame);
            draw(view);
            assertEquals("frame " + frame, frame == 20 || frame == 200 || frame == 353, soundPlayed(view));
            shadowOf(view.soundPool).clearPlayed();
        }

        // With the on/off switch false, a sound frame stays silent even though setSound(true)
        // still holds.
        view.setSoundOnOff(false);
        toFrame(view, 20);
        draw(view);
        assertFalse(soundPlayed(view));

        // The surface goes and comes back, as when the screen turns off and on.
        view.setSoundOnOff(true);
        // Sound must still play after the surface has been ended and created again.
        view.surfaceDestroyed(view.getHolder());
        view.surfaceCreated(view.getHolder());
        toFrame(view, 200);
        draw(view);
        assertTrue(soundPlayed(view));
    }
}
