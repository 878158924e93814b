/*
 * Holds a scroll state, an image cache and one enter or exit animation, and has TileRenderer draw
 * them only when something changes. Each selection change records where the slide starts and when
 * it starts; both the main thread and the GL thread work out the fractional position on screen
 * from this with shownPosition. lock guards cache, pending, generation and the scroll fields
 * across the main, loader and GL threads. Raising generation makes every queued or running load
 * throw away its result. count keeps the listener's last getCount answer, so the GL thread never
 * calls the listener itself.
 */
package vn.brivinia.mytvsmartbox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Cover flow drawn with OpenGL ES 1.x: the selected tile in front, the others receding on each
 * side. Selection, keys and animation ends run on the view's own clock (main-looper Handler);
 * images are loaded by a worker thread into a cache, and the GL thread only uploads them.
 */
public class CoverFlowOpenGL extends GLSurfaceView {

    /**
     * getImage is called on the loader thread and may block there. tileOnTop, topTileClicked and
     * the two end callbacks are posted to the main looper and are skipped if the view has been
     * detached by the time they run.
     */
    public interface CoverFlowListener {
        int getCount();
        Bitmap getImage(CoverFlowOpenGL view, int position);
        void tileOnTop(CoverFlowOpenGL view, int position);
        void topTileClicked(CoverFlowOpenGL view, int position);
        void onEndAnimationIn(CoverFlowOpenGL view);
        void onEndAnimationOut(CoverFlowOpenGL view);
    }

    /**
     * Length in uptime milliseconds of one scroll slide and of every begin or end animation;
     * endRunnable is delayed by the same amount.
     */
    private static final long DURATION = 300;
    /**
     * The values anim can take. NONE and a finished BEGIN draw at full alpha; a finished END_IN or
     * END_OUT leaves alpha at 0 until BEGIN runs again.
     */
    private static final int NONE = 0, BEGIN = 1, END_IN = 2, END_OUT = 3;
    /**
     * Every bitmap is scaled to this power-of-two square before upload, since GL ES 1.x textures
     * need power-of-two sizes.
     */
    private static final int TEX_SIZE = 512;
    /**
     * World units: X1 is the x offset of the first side tile, SPACING the step between tiles after
     * it, DEPTH how far back side tiles sit, ANGLE their turn in degrees, and REFLECTION the
     * brightness at the mirror's top edge.
     */
    private static final float X1 = 0.85f, SPACING = 0.3f, DEPTH = 0.8f, ANGLE = 60f, REFLECTION = 0.3f;

    private final boolean reflection;
    private final float ratio;
    private final int sides;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Maps position to bitmap. A null value marks a load that threw or returned null, and that
     * position is not asked for again until updateDataSet removes the null entries.
     */
    private final Map<Integer, Bitmap> cache = new HashMap<>();
    /**
     * Positions that are queued or loading, so the same position is never queued twice.
     */
    private final Set<Integer> pending = new HashSet<>();
    /**
     * A single worker, so loads run in the order they were requested.
     */
    private final ThreadPoolExecutor loader;

    private volatile CoverFlowListener listener;
    /**
     * Written by readCount and read by the GL thread and by posted callbacks.
     */
    private volatile int count;
    private volatile int anim = NONE;
    private volatile long animStart;
    private int selection;
    /**
     * With selection, scrollFrom and scrollStart define the eased slide that is on screen.
     */
    private float scrollFrom;
    private long scrollStart;
    /**
     * Every load task carries the value it saw when queued and drops its work if the value has
     * changed since.
     */
    private int generation;
    private int endKind;
    /**
     * True from startEnd until endRunnable runs; steps and clicks are ignored during that time.
     */
    private boolean ending;
    private boolean detached;
    /**
     * When set, the next updateDataSet drops the whole cache and jumps without a slide, and then
     * clears the flag.
     */
    private boolean justSearch;

    public CoverFlowOpenGL(Context context) {
        this(context, true);
    }

    /** reflection: draw a fading mirror image under each tile. */
    public CoverFlowOpenGL(Context context, boolean reflection) {
        this(context, reflection, 1f, true, 3);
    }

    public CoverFlowOpenGL(Context context, boolean reflection, float ratio, boolean translucent, int sides) {
        this(context, reflection, ratio, translucent, true, sides);
    }

    /**
     * ratio: tile height / width. translucent: see-through surface over other content. onTop: the
     * see-through surface sits above the window's views; false puts it just above a video surface
     * (media overlay). sides: tiles shown on each side of the selected one.
     */
    public CoverFlowOpenGL(Context context, boolean reflection, float ratio, boolean translucent,
                           boolean onTop, int sides) {
        super(context);
        this.reflection = reflection;
        this.ratio = ratio;
        this.sides = sides;
        if (translucent) {
            // RGBA 8888 with no depth or stencil buffer; the alpha bits are what let the surface
            // be see-through.
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            if (onTop)
                setZOrderOnTop(true);
            else
                setZOrderMediaOverlay(true);
        }
        setRenderer(new TileRenderer());
        // Frames are drawn only on requestRender, and onDrawFrame asks for the next frame itself
        // while a slide or animation is still running.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // One daemon thread with an unbounded queue. allowCoreThreadTimeOut lets the thread exit
        // after 2 idle seconds, and execute starts a new one when needed.
        loader = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "CoverFlowLoader");
            t.setDaemon(true);
            return t;
        });
        loader.allowCoreThreadTimeOut(true);
    }

    public void setCoverFlowListener(CoverFlowListener listener) {
        this.listener = listener;
        // The old selection is clamped to the new listener's count and the view jumps there, with
        // no slide and no tileOnTop.
        moveTo(clamp(selection, readCount()), false);
    }

    public void setSelection(int position) {
        int n = readCount();
        int s = clamp(position, n);
        moveTo(s, false);
        // The view jumps with no slide; tileOnTop is posted only when there is data.
        if (n > 0)
            postTileOnTop(s);
    }

    public int getSelection() {
        return selection;
    }

    public void fireTileOnTop() {
        int n = readCount();
        if (n == 0)
            return;
        // If the list has shrunk so the selection is past its end, the selection is pulled back to
        // the last tile before it is reported.
        if (selection >= n)
            moveTo(n - 1, false);
        postTileOnTop(selection);
    }

    public void updateDataSet() {
        updateDataSet(selection);
    }

    public void updateDataSet(int position) {
        int old = count;
        int n = readCount();
        // old is read before readCount replaces count. A slide is used only when there was data
        // before and this is not a fresh search, so a first load from 0 items jumps straight to
        // the position.
        boolean animate = old > 0 && !justSearch;
        synchronized (lock) {
            if (justSearch)
                dropCache();
            // Removing the null entries lets failed positions load again. Images cached for
            // positions still in range are kept, so new content at the same position needs
            // clearCache or justSearch.
            cache.values().removeAll(Collections.singleton(null));
        }
        justSearch = false;
        int s = clamp(position, n);
        moveTo(s, animate);
        if (n > 0)
            postTileOnTop(s);
    }

    public void clearCache() {
        synchronized (lock) {
            dropCache();
        }
        requestRender();
    }

    public void setJustSearch(boolean justSearch) {
        this.justSearch = justSearch;
    }

    public void startBeginAnimation() {
        startAnimation(BEGIN);
    }

    public void startEndAnimationIn() {
        startEnd(END_IN);
    }

    public void startEndAnimationOut() {
        startEnd(END_OUT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right move one step on every key down, key repeats included. An OK down is
        // consumed here and acts on key up.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            step(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
        else if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)
            return super.onKeyDown(keyCode, event);
        return true;
    }

    /** OK acts on key up, and the up is consumed, so the host never sees a stray OK. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
            click();
        else if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)
            return super.onKeyUp(keyCode, event);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        // endRunnable was removed on detach and will never clear ending, so it is reset here.
        ending = false;
        // An end animation leaves alpha at 0, so after reattaching the tiles would stay invisible
        // without a new BEGIN.
        if (anim == END_IN || anim == END_OUT)
            startAnimation(BEGIN);
        // Detaching cleared pending, so the range around the selection is requested again.
        loadImages();
    }

    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        // An end animation cut short by detaching never reports onEndAnimationIn or
        // onEndAnimationOut.
        handler.removeCallbacks(endRunnable);
        loader.getQueue().clear();
        synchronized (lock) {
            // A load that is already running sees the new generation and drops its bitmap. cache
            // itself is kept for when the view is reattached.
            generation++;
            pending.clear();
        }
        super.onDetachedFromWindow();
    }

    private int readCount() {
        CoverFlowListener l = listener;
        count = l == null ? 0 : l.getCount();
        return count;
    }

    private static int clamp(int position, int n) {
        // Clamps into 0..n-1. With n equal to 0, only negatives are raised to 0. For example,
        // clamp(7, 5) = 4, clamp(-2, 5) = 0 and clamp(3, 0) = 3.
        return Math.max(0, n > 0 ? Math.min(n - 1, position) : position);
    }

    private void step(int direction) {
        int n = readCount();
        if (ending || n == 0)
            return;
        int s = clamp(selection + direction, n);
        // There is no wrap-around: at the first or last tile the clamp returns selection
        // unchanged, and nothing happens.
        if (s == selection)
            return;
        // The slide starts from wherever the previous slide has got to on screen.
        moveTo(s, true);
        postTileOnTop(s);
    }

    private void click() {
        final CoverFlowListener l = listener;
        int n = readCount();
        if (ending || l == null || n == 0)
            return;
        // Clamped again in case the data has shrunk since the last update.
        final int position = clamp(selection, n);
        // Posted, so the listener runs after the key event returns; detached is checked when it
        // runs, not when it is posted.
        handler.post(() -> {
            if (!detached)
                l.topTileClicked(this, position);
        });
    }

    private void postTileOnTop(final int position) {
        handler.post(() -> {
            CoverFlowListener l = listener;
            // count is read when this runs, so a position that falls outside data shrunk in the
            // meantime is not reported.
            if (l != null && !detached && position < count)
                l.tileOnTop(this, position);
        });
    }

    private void startAnimation(int kind) {
        // onDrawFrame measures t from here, so starting an animation part-way through another
        // restarts it at t = 0.
        animStart = SystemClock.uptimeMillis();
        anim = kind;
        requestRender();
    }

    private void startEnd(int kind) {
        // Only the last of several quick end calls gets its callback.
        handler.removeCallbacks(endRunnable);
        endKind = kind;
        ending = true;
        startAnimation(kind);
        // Timed on the main looper to match DURATION, when the fade in onDrawFrame reaches alpha
        // 0; it does not depend on how many frames were drawn.
        handler.postDelayed(endRunnable, DURATION);
    }

    private final Runnable endRunnable = () -> {
        ending = false;
        CoverFlowListener l = listener;
        // Every kind other than END_IN gets onEndAnimationOut.
        if (l != null && !detached && endKind == END_IN)
            l.onEndAnimationIn(this);
        else if (l != null && !detached)
            l.onEndAnimationOut(this);
    };

    private void moveTo(int position, boolean animate) {
        synchronized (lock) {
            long now = SystemClock.uptimeMillis();
            // With a slide, it starts from the fractional position on screen now, so turning back
            // mid-slide does not jump. Without one, scrollFrom equals position and shownPosition
            // returns position at once.
            scrollFrom = animate ? shownPosition(now) : position;
            scrollStart = now;
            selection = position;
        }
        // Eviction and new requests follow the new selection.
        loadImages();
        requestRender();
    }

    /** Caller holds lock. */
    private float shownPosition(long now) {
        // Linear progress over DURATION, then eased out as 1-(1-t)². For example, sliding from 2
        // to 3, at 150 ms t = 0.5 becomes 0.75 and the shown position is 2.75; from 300 ms on it
        // stays 3.
        float t = Math.min(1f, (now - scrollStart) / (float) DURATION);
        t = 1 - (1 - t) * (1 - t);
        return scrollFrom + (selection - scrollFrom) * t;
    }

    /** Caller holds lock. */
    private void dropCache() {
        // Raising generation makes running loads drop their results, and clearing the queue
        // cancels loads that have not started. Clearing pending lets every position be requested
        // again.
        generation++;
        cache.clear();
        pending.clear();
        loader.getQueue().clear();
    }

    private void loadImages() {
        final CoverFlowListener l = listener;
        // Uses the stored count, so callers refresh it with readCount first.
        int n = count;
        if (l == null || n == 0)
            return;
        synchronized (lock) {
            for (Iterator<Integer> it = cache.keySet().iterator(); it.hasNext(); ) {
                int p = it.next();
                // Evicts positions past the data or more than sides + 3 from the selection. With
                // sides 3 and selection 10, positions 7 to 13 load and 4 to 16 stay cached.
                if (p >= n || Math.abs(p - selection) > sides + 3)
                    it.remove();
            }
            // Asks for the selection first, then pairs outward up to sides + 1 on each side, so
            // nearer tiles are queued first: with sides 3 at 10, the order is 10, 9, 11, 8, 12, 7,
            // 13, 6, 14.
            for (int k = 0; k <= sides + 1; k++) {
                request(l, selection - k, n);
                if (k > 0)
                    request(l, selection + k, n);
            }
        }
    }

    /** Caller holds lock. */
    private void request(final CoverFlowListener l, final int position, int n) {
        // Skips positions out of range, ones already cached (failed nulls included) and ones
        // already pending. pending.add both tests and marks in one call.
        if (position < 0 || position >= n || cache.containsKey(position) || !pending.add(position))
            return;
        final int gen = generation;
        loader.execute(() -> {
            synchronized (lock) {
                // Stale generation: whatever raised it has already cleared pending.
                if (gen != generation)
                    return;
                // The selection moved away before this load started, so the position is unmarked
                // and can be requested again once it is near.
                if (Math.abs(position - selection) > sides + 3) {
                    pending.remove(position);
                    return;
                }
            }
            Bitmap bitmap = null;
            try {
                // Called outside the lock, so a slow getImage blocks neither the main thread nor
                // the GL thread.
                bitmap = l.getImage(this, position);
            } catch (RuntimeException e) {
                // A load that throws is cached as null, the same as one that returns null.
                e.printStackTrace();
            }
            synchronized (lock) {
                // Checked again because the cache may have been dropped while getImage ran.
                if (gen != generation)
                    return;
                pending.remove(position);
                cache.put(position, bitmap);
            }
            // Wakes the GL thread to upload the new image and draw it.
            requestRender();
        });
    }

    private static FloatBuffer buffer(float... values) {
        // GL client arrays must be direct buffers in native byte order, at 4 bytes per float.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    /**
     * Runs only on the GL thread. textures and uploaded pair each position with its GL texture id
     * and the exact bitmap that was uploaded into it.
     */
    private class TileRenderer implements Renderer {
        /**
         * Half the tile height in world units; the tile is 1 unit wide.
         */
        private final float h = ratio / 2;
        /**
         * Triangle-strip order: bottom-left, bottom-right, top-left, top-right.
         */
        private final FloatBuffer tileVertices = buffer(-0.5f, -h, 0.5f, -h, -0.5f, h, 0.5f, h);
        /**
         * Bitmap rows start at the top, so the bottom vertices take t = 1.
         */
        private final FloatBuffer tileTexture = buffer(0, 1, 1, 1, 0, 0, 1, 0);
        /**
         * The mirror has the tile's own height and sits just under it, from -3h to -h. Its t
         * coordinates are flipped so the image shows upside down.
         */
        private final FloatBuffer mirrorVertices = buffer(-0.5f, -3 * h, 0.5f, -3 * h, -0.5f, -h, 0.5f, -h);
        private final FloatBuffer mirrorTexture = buffer(0, 0, 1, 0, 0, 1, 1, 1);
        /**
         * Per-vertex RGBA, filled again for every mirror draw.
         */
        private final FloatBuffer mirrorColors = buffer(new float[16]);
        private final Map<Integer, Integer> textures = new HashMap<>();
        private final Map<Integer, Bitmap> uploaded = new HashMap<>();
        private float distance;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new surface means a new GL context, so the old texture ids no longer exist.
            textures.clear();
            uploaded.clear();
            // With no depth test, onDrawFrame draws from the outside in, so nearer tiles cover
            // farther ones.
            gl.glDisable(GL10.GL_DEPTH_TEST);
            gl.glEnable(GL10.GL_BLEND);
            // Premultiplied-alpha blending: drawTile passes colors already multiplied by alpha.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            // Clears to fully transparent, so a translucent surface shows what is behind it.
            gl.glClearColor(0, 0, 0, 0);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
            // Max guards against dividing by a zero height.
            float aspect = (float) width / Math.max(1, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            GLU.gluPerspective(gl, 45f, aspect, 0.1f, 100f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            float tanY = (float) Math.tan(Math.toRadians(22.5));
            float halfX = X1 + (sides - 1) * SPACING + 0.3f;
            float halfY = ratio * (reflection ? 1.3f : 0.55f);
            // Camera distance at which both the tile row and the tile height fit the 45° view. For
            // example, with sides 3, a 16:9 view, ratio 1 and reflection on: halfX = 1.75, which
            // needs 2.38; halfY = 1.3, which needs 3.14; so distance is 3.14.
            distance = Math.max(halfX / (tanY * aspect), halfY / tanY);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            long now = SystemClock.uptimeMillis();
            float position;
            boolean moving;
            Map<Integer, Bitmap> images = new HashMap<>();
            synchronized (lock) {
                position = shownPosition(now);
                moving = now - scrollStart < DURATION;
                // Copied under the lock so the loader can change cache while the frame is drawing.
                images.putAll(cache);
            }
            for (Iterator<Map.Entry<Integer, Integer>> it = textures.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Integer> e = it.next();
                // The texture is deleted when the bitmap now cached for its position is not the
                // uploaded one, whether it was evicted, reloaded or cleared.
                if (images.get(e.getKey()) != uploaded.get(e.getKey())) {
                    gl.glDeleteTextures(1, new int[]{e.getValue()}, 0);
                    uploaded.remove(e.getKey());
                    it.remove();
                }
            }
            float t = Math.min(1f, (now - animStart) / (float) DURATION);
            float alpha = 1, z = 0;
            switch (anim) {
                // BEGIN fades in while coming forward from z = -2. END_IN fades out while moving
                // toward the viewer. END_OUT fades out while moving away.
                case BEGIN: alpha = t; z = -2 * (1 - t); break;
                case END_IN: alpha = 1 - t; z = 1.5f * t; break;
                case END_OUT: alpha = 1 - t; z = -2 * t; break;
            }
            // center is the whole position nearest the fractional scroll position.
            int n = count, center = Math.round(position);
            if (alpha > 0 && n > 0) {
                // Outermost pair first, center last, so the center tile is drawn over its
                // neighbours.
                for (int k = sides + 1; k >= 0; k--) {
                    drawTile(gl, center - k, n, position, alpha, z, images);
                    if (k > 0)
                        drawTile(gl, center + k, n, position, alpha, z, images);
                }
            }
            // Keeps frames coming until both the slide and the animation have finished.
            if (moving || t < 1)
                requestRender();
        }

        private void drawTile(GL10 gl, int i, int n, float position, float alpha, float z,
                              Map<Integer, Bitmap> images) {
            // d is the signed offset from the scroll position, a its size and s its side.
            float d = i - position, a = Math.abs(d), s = Math.signum(d);
            if (i < 0 || i >= n || a >= sides + 1)
                return;
            // Tiles between sides and sides + 1 fade out. For example, with sides 3, a = 3.4 keeps
            // 0.6 of the alpha.
            alpha *= Math.min(1f, sides + 1 - a);
            // Within one step, x grows linearly from 0 to X1 (a = 0.5 gives 0.425); after that it
            // goes up by SPACING per step (a = 2 gives 1.15).
            float x = a < 1 ? s * a * X1 : s * (X1 + (a - 1) * SPACING);
            // Side tiles turn toward the center, reaching the full ANGLE one step away.
            float angle = -s * Math.min(1f, a) * ANGLE;
            gl.glLoadIdentity();
            // With a reflection, the tile is raised by a quarter of its height to make room for
            // the mirror; side tiles sit up to DEPTH further back.
            gl.glTranslatef(x, reflection ? ratio * 0.25f : 0, z - distance - Math.min(1f, a) * DEPTH);
            gl.glRotatef(angle, 0, 1, 0);
            Bitmap bitmap = images.get(i);
            // A missing or recycled bitmap is drawn as a placeholder with no texture.
            boolean textured = bitmap != null && !bitmap.isRecycled();
            if (textured) {
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texture(gl, i, bitmap));
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tileTexture);
            } else {
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            }
            // The placeholder is a dark grey at 0.3 brightness, premultiplied like the textured
            // color.
            float c = textured ? alpha : 0.3f * alpha;
            gl.glColor4f(c, c, c, alpha);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, tileVertices);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            // The texture state set up for the tile is still enabled and bound for the mirror
            // draw.
            if (!textured || !reflection)
                return;
            float r = REFLECTION * alpha;
            // The bottom two vertices are fully clear and the top two are r, so the mirror fades
            // out downward.
            mirrorColors.put(new float[]{0, 0, 0, 0, 0, 0, 0, 0, r, r, r, r, r, r, r, r}).position(0);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, mirrorColors);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mirrorVertices);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mirrorTexture);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }

        private int texture(GL10 gl, int i, Bitmap bitmap) {
            Integer id = textures.get(i);
            // One texture per position; onDrawFrame has already deleted any whose bitmap changed.
            if (id != null)
                return id;
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, TEX_SIZE, TEX_SIZE, true);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, scaled, 0);
            // createScaledBitmap returns the same object when the size already matches, so only a
            // copy is recycled and never the listener's bitmap.
            if (scaled != bitmap)
                scaled.recycle();
            textures.put(i, ids[0]);
            // The original bitmap is stored, not the scaled copy, because onDrawFrame compares it
            // with cache by identity.
            uploaded.put(i, bitmap);
            return ids[0];
        }
    }
}
