/*
 * Draws a looping frame animation on a translucent surface kept above other windows.
 * surfaceCreated records when drawing may begin and starts a DrawThread, which locks the canvas,
 * calls draw and posts the result while its running flag is set; surfaceDestroyed clears the flag,
 * joins the thread and releases the SoundPool. draw picks frames 0 to 402 from elapsed time at 50
 * ms each, decodes the drawable named by the current prefix plus the frame number, and places it
 * along one edge with a matrix chosen by orientation and edgeMode. setModes has to come before the
 * surface is created for the start delay to apply.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class FieldSurfaceViewSrSlmn extends SurfaceView implements SurfaceHolder.Callback {


    Random random = new Random();
    SurfaceHolder surfaceHolder;
    Context context;
    private DrawThread drawThread;
    Resources resources;
    int variant, delayMode;
    SoundPool soundPool = null;
    private int[] soundIds;
    boolean frame = true;
    /**
     * Starts at -1 so the first computed index always differs and triggers a decode.
     */
    int frameIndex = -1;
    Bitmap bitmap = null;
    Matrix matrix;
    boolean flipped = false;
    private int edgeMode = 0;
    private float mouseScale = 0;
    private String imageName = "cat_";
    private long startTime, frameStartTime = -1;
    private static final float DEFAULT_BACKOFF_MULT = 1.0f ;

    private boolean sound = false;
    boolean landscape;

    public void setSoundOnOff(boolean sound) {
        this.sound = sound;
    }

    public FieldSurfaceViewSrSlmn(Context context) {
        super(context);
        initView(context);
    }

    public FieldSurfaceViewSrSlmn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        resources = context.getResources();
        setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        matrix = new Matrix();
    }

    public void setMouseEdge(int edge) {
        this.edgeMode = edge;
    }

    public void setMouseSize(int mouseSize) {
        // mouseSize is a percentage added to 1: 0 gives 1.0 and 50 gives 1.5.
        this.mouseScale = 1f + (float) mouseSize / 100f;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startTime = System.currentTimeMillis();
        if (delayMode == 1) {
            startTime += 10 * 1000;
        }
        if (soundIds != null && soundPool == null) {
            // The last surfaceDestroyed released the sounds; load them again.
            setSound(true);
        }
        // A new thread is made each time, because the previous one was joined in surfaceDestroyed
        // and a Java thread cannot be started twice.
        drawThread = new DrawThread(this);
        drawThread.setRunning(true);
        drawThread.start();
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // clear canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (System.currentTimeMillis() < startTime) {
            return;
        }

        if (frameStartTime == -1) {
            frameStartTime = System.currentTimeMillis();
        }

        // Elapsed milliseconds divided by 50 give the frame, so 1234 ms gives frame 24. Past frame
        // 402, reached at 20150 ms, the cycle restarts at 0 and the mirroring flips.
        int curIndex = (int) (System.currentTimeMillis() - frameStartTime) / 50;
        if (curIndex > 402) {
            frameStartTime = System.currentTimeMillis();
            flipped = !flipped;
            curIndex = 0;
        }
        if (curIndex < 0) {
            curIndex = 0;
        }

        // Decodes only when the index changes; draw passes within the same 50 ms slot redraw the
        // cached bitmap.
        if (curIndex != frameIndex) {
            frameIndex = curIndex;
            //Play cat sound
            if (sound && soundPool != null && (frameIndex == 20 || frameIndex == 200 || frameIndex == 353))
                soundPool.play(soundIds[random.nextInt(4)], 1, 1, 1, 0, 1);
            if (frameIndex >= 0 && frameIndex <= 402) {
                bitmap = BitmapFactory.decodeResource(resources,
                        resources.getIdentifier(imageName + frameIndex, "drawable", context.getPackageName()));
                // When decoding yields null, nothing is drawn until a later frame decodes.
                if (bitmap != null) {
                    float w = getWidth();
                    float h = getHeight();
                    float bw = bitmap.getWidth();
                    float bh = bitmap.getHeight();
                    float scale;
                    float tx;

                    matrix.reset();

                    if (flipped) {
                        // The mirror is applied in bitmap space before the post transforms; with
                        // mouseScale above 1.1 the frame also shifts by half the excess width,
                        // e.g. scale 1.5 and bw 200 give (0.4 × 200) / 2 = 40 px.
                        matrix.preScale(-1, 1, bw / 2, bh / 2);
                        if (mouseScale > 1.1) {
                            int backOffset = (int) ((mouseScale - 1.1) * bw) / 2;
                            matrix.preTranslate(backOffset, 0);
                        }
                    }
                    // Portrait left and right scale by height over bitmap width and rotate 90°, so
                    // the frame's width spans the screen height; the rotation about the origin
                    // puts it at x from -scale·bh to 0, which the left case shifts onto the left
                    // strip, while the right case flips first and lands at w - scale·bh to w.
                    if (!landscape) { //portrait
                        scale = h / bw * mouseScale;
                        tx = w - scale * bh;
                        switch (edgeMode) {
                            case 0: //left
                                matrix.postScale(scale, scale);
                                matrix.postRotate(90);
                                matrix.postTranslate(w - tx, 0);
                                break;
                            case 1: //right
                                matrix.postScale(scale, -scale);
                                matrix.postRotate(90);
                                matrix.postTranslate(w - scale * bh, 0);
                                break;
                            case 2: //bottom
                                // Edges 2 and 3 keep the frame unrotated across the full width and
                                // 1.5 times taller: w 1080 and bw 540 give an x scale of 2 and a y
                                // scale of 3, then the frame sits flush with the bottom or, after
                                // the vertical flip, with the top.
                                scale = w / bw * mouseScale;
                                float scaleY = scale * 1.5f;
                                matrix.postScale(scale, scaleY);
                                matrix.postTranslate(0, h - scaleY * bh);
                                break;
                            case 3: //top
                                scale = w / bw * mouseScale;
                                float flipScaleY = scale * 1.5f;
                                matrix.postScale(scale, -flipScaleY);
                                matrix.postTranslate(0, flipScaleY * bh);
                                break;
                        }
                    } else {
                        // In landscape the edge codes land on other sides than in portrait: 0 and
                        // 1 lay the unrotated frame along the bottom and the top of the surface,
                        // while 2 and 3 rotate it onto the right and the left side across the full
                        // height.
                        scale = w / bw * mouseScale;
                        tx = h - scale * bh;
                        switch (edgeMode) {
                            case 0: //left
                                matrix.postScale(scale, scale);
                                matrix.postTranslate(0, tx);
                                break;
                            case 1: //right
                                matrix.postScale(scale, -scale);
                                matrix.postTranslate(0, scale * bh);
                                break;
                            case 2: //bottom
                                scale = h / bw * mouseScale;
                                float scaleX = scale * 1.5f;
                                matrix.postScale(-scale, -scaleX);
                                matrix.postRotate(90);
                                matrix.postTranslate(w - scaleX * bh, scale * bw);
                                break;
                            case 3: //top
                                scale = h / bw * mouseScale;
                                float flipScaleX = scale * 1.5f;
                                matrix.postScale(-scale, flipScaleX);
                                matrix.postRotate(90);
                                matrix.postTranslate(flipScaleX * bh, scale * bw);
                                break;
                        }
                    }
                }
            }
        }
        // The canvas was cleared above, so the cached bitmap is redrawn on every pass, including
        // passes that decode nothing.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared and the thread joined so the draw loop no longer touches the holder
        // once this callback returns; the pool is then released, and surfaceCreated reloads it
        // because soundIds stays set.
        drawThread.setRunning(false);
        try {
            drawThread.join();
        } catch (InterruptedException e) {
        }
        drawThread = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        System.gc();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        landscape = width > height;
        // 800 × 704 is 563200 pixels, so a 480 × 800 surface (384000) uses the low_cat_ frames and
        // a 720 × 1280 one (921600) uses the cat_ frames; only frames decoded afterwards use the
        // new prefix.
        if (width * height <= 800 * 704) {
            imageName = "low_cat_";
        } else {
            imageName = "cat_";
        }
    }

    public void setModes(int delayMode, int variant) {
        this.delayMode = delayMode;
        this.variant = variant;
    }

    public void setSound(boolean sound) {
        // Passing false does nothing; true creates a pool allowing two simultaneous streams and
        // loads four clips, whose ids draw picks from.
        if (sound) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().setMaxStreams(2).build();
            } else {
                soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
            }
            soundIds = new int[4];
            soundIds[0] = soundPool.load(context, R.raw.sound1, 1);
            soundIds[1] = soundPool.load(context, R.raw.sound2, 1);
            soundIds[2] = soundPool.load(context, R.raw.sound3, 1);
            soundIds[3] = soundPool.load(context, R.raw.sound4, 1);
        }
    }

    /*
	 * thread for work
	 */

    public class DrawThread extends Thread {

        final FieldSurfaceViewSrSlmn surfaceView;
        /**
         * Volatile, so a flag cleared from another thread ends the loop after the current pass.
         */
        private volatile boolean running = false;

        public DrawThread(FieldSurfaceViewSrSlmn surfaceView) {
            this.surfaceView = surfaceView;
        }

        public void setRunning(boolean run) {
            running = run;
            StartCatSrSlmn.log("FieldSurfaceView: BugThread.setRunnable() Run in thred is set to " + running);
        }

        @Override
        public void run() {
            Canvas canvas;
            while (running) {
                canvas = null;
                try {
                    // lockCanvas returns null while the surface is unavailable, and the loop then
                    // tries again straight away.
                    canvas = surfaceView.surfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        try {
                            // Drawing holds the holder's lock, and any Throwable from draw is
                            // dropped so one failed frame does not end the thread; the canvas is
                            // still posted below.
                            synchronized (surfaceView.surfaceHolder) {
                                surfaceView.draw(canvas);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                } catch (Throwable ignored) {
                    continue;
                }
                if (canvas != null) {
                    try {
                        surfaceView.surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    public void stopDrawingThread() {
        // drawThread is null before the first surface and after surfaceDestroyed, and then the
        // call does nothing.
        StartCatSrSlmn.log("FieldSurfaceView: stopDrawingThread() thread == null " + (drawThread == null));
        if(drawThread != null)
            drawThread.setRunning(false);
    }

}
