/*
 * Shows a PDF by keeping a zoom-1 layout of page rectangles and drawing them through a pan offset
 * and a zoom factor. fromFile builds a Configurator whose load() closes any open document and
 * queues opening on a single background thread; the result is posted back to the UI thread, where
 * setupLayout and jumpTo run once the view also has a size. Every move goes through moveTo, which
 * clamps the offsets, works out the page at the view's centre and notifies listeners. onDraw draws
 * the visible pages from a byte-bounded bitmap cache and queues renders for pages missing from it.
 * A generation counter, raised on every load and close, makes late background results be dropped.
 */
package com.almelia.news.customview.pdfviewer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.almelia.news.customview.pdfviewer.listener.OnPageChangeListener;
import com.almelia.news.customview.pdfviewer.listener.OnPageScrollListener;
import com.almelia.news.customview.pdfviewer.listener.OnTapListener;
import com.almelia.news.customview.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PDF viewer. Pages are laid one after another along the swipe direction (horizontal with
 * swipeHorizontal(true)), each sized by the FitPolicy; with autoSpacing every page takes at
 * least a whole screen. The document opens and pages render (through PdfiumCore) on a background
 * thread; a page not rendered yet shows as a blank sheet. Drag to move, pinch or double-tap to
 * zoom (1 to 5 times). With pageSnap the view settles on a whole page when let go at zoom 1, and
 * with pageFling a fling moves exactly one page. Pages are counted from 0; with
 * FitPolicy.DOUBLEPAGE a page of the view is a spread of two document pages.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final float MIN_ZOOM = 1f;
    /**
     * Double-tap threshold: below it a double tap zooms in to this value at the tap point, at or
     * above it the view zooms back out to 1 about its centre.
     */
    private static final float MID_ZOOM = 2.5f;
    private static final float MAX_ZOOM = 5f;
    /**
     * Caps the longer side of a rendered bitmap; requestRender lowers the render factor so neither
     * side goes past it.
     */
    private static final int MAX_BITMAP_SIDE = 4096;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mSheetPaint = new Paint();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Four times the platform minimum, so only a brisk fling sets mFlingDirection; a slower
     * release just snaps to the page in the middle.
     */
    private final int mMinFlingVelocity;
    /**
     * Keys of renders queued or failed; it is read and changed only on the UI thread, in
     * requestRender and in the posted result.
     */
    private final Set<String> mPending = new HashSet<>();
    /**
     * Rendered pages keyed by "page:quality", bounded by total bitmap bytes rather than by entry
     * count.
     */
    private final LruCache<String, Bitmap> mCache;
    private ExecutorService mExecutor;
    private ValueAnimator mAnimator;

    /**
     * Created on the first load and kept for later ones; the document itself belongs to the view
     * until closeDocument hands it to the executor to close.
     */
    private PdfiumCore mPdfiumCore;
    private PdfDocument mDocument;
    /**
     * Raised at each load, so that results of an earlier load that arrive late are dropped.
     */
    private int mLoadGeneration;
    private Configurator mConfig;
    private boolean mLoaded;
    private boolean mSwipeVertical = true;
    private int mDocPageCount;
    /**
     * Page sizes as reported by PdfiumCore, each at least 1 so the fit scales in setupLayout never
     * divide by zero.
     */
    private int[] mPageWidths;
    private int[] mPageHeights;

    // Layout at zoom 1, in view pixels: slots (pages of the view) along the main axis.
    private int mSlotCount;
    /**
     * Per slot, its start and length along the main axis in zoom-1 view pixels; consecutive slots
     * touch with no gap.
     */
    private float[] mSlotStart;
    private float[] mSlotLength;
    /**
     * One rectangle per document page (not per slot), in the same zoom-1 coordinates onDraw
     * scales.
     */
    private RectF[] mPageRects;
    /**
     * Total length of all slots along the main axis.
     */
    private float mDocMain;
    /**
     * Widest slot across the main axis, never less than the view's own cross size.
     */
    private float mDocCross;

    private float mZoom = MIN_ZOOM;
    /**
     * Where the document's top-left corner lies in view pixels; zero or negative once the scaled
     * document is larger than the view.
     */
    private float mCurrentXOffset;
    private float mCurrentYOffset;
    /**
     * -1 until the first moveTo, so the first move after a load or resize always reports a page
     * change.
     */
    private int mCurrentPage = -1;
    private int mDragStartPage;
    /**
     * +1 for a fling towards the next page, -1 towards the previous one, 0 when the release was
     * not a fling.
     */
    private int mFlingDirection;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSheetPaint.setColor(Color.WHITE);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
        // An eighth of the heap limit, capped at 64 MiB; for example a 256 MiB heap gives a 32 MiB
        // cache.
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64L * 1024 * 1024);
        mCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting bytes makes the limit a memory limit: a 1080 by 1530 RGB_565 page
                // weighs 3,304,800 bytes.
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Evicted or replaced bitmaps are recycled here, so a bitmap taken from the cache
                // can already be recycled later; onDraw checks isRecycled before drawing.
                if (oldValue != newValue) {
                    oldValue.recycle();
                }
            }
        };
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // On the second down of a double tap, GestureDetector calls onDoubleTap before onDown;
            // this flag keeps that onDown from stopping the zoom animation just started.
            private boolean mZoomStarted;

            @Override
            public boolean onDown(MotionEvent e) {
                if (mZoomStarted) {
                    mZoomStarted = false;
                } else {
                    // Any new touch stops a running snap or zoom animation, so the finger takes
                    // over from where the document is now.
                    stopAnimation();
                }
                mFlingDirection = 0;
                // A fling later moves one page from this page, not from wherever the drag ended.
                mDragStartPage = getCurrentPage();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While pinching, offsets come only from zoomCenteredTo, so a drag does not fight
                // the zoom focus.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // The distances are the previous position minus the current one, so they are
                // subtracted to make the document follow the finger.
                moveTo(mCurrentXOffset - distanceX, mCurrentYOffset - distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the velocity along the main axis counts; a negative value means the finger
                // moved towards the start, bringing the next page in, hence +1.
                float velocity = mSwipeVertical ? velocityY : velocityX;
                if (Math.abs(velocity) >= mMinFlingVelocity) {
                    mFlingDirection = velocity < 0 ? 1 : -1;
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mConfig != null && mConfig.onTapListener != null) {
                    mConfig.onTapListener.onTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mLoaded) {
                    return false;
                }
                // For example, at zoom 1 a double tap zooms to 2.5 about the tap; at zoom 3 it
                // returns to 1 about the view's centre.
                if (mZoom < MID_ZOOM) {
                    animateZoomTo(MID_ZOOM, e.getX(), e.getY());
                } else {
                    animateZoomTo(MIN_ZOOM, getWidth() / 2f, getHeight() / 2f);
                }
                mZoomStarted = true;
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor is applied to the current zoom and clamped: 4.5 times 1.2 gives
                // 5.4, held at 5.
                float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * detector.getScaleFactor()));
                zoomCenteredTo(zoom, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * The settings of one document, ended by load().
     */
    public class Configurator {
        private final File file;
        private String password;
        private boolean swipeHorizontal = false;
        private boolean pageSnap = false;
        private boolean pageFling = false;
        private boolean autoSpacing = false;
        private int defaultPage = 0;
        private FitPolicy pageFitPolicy = FitPolicy.WIDTH;
        private OnPageChangeListener onPageChangeListener;
        private OnPageScrollListener onPageScrollListener;
        private OnTapListener onTapListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            this.pageSnap = pageSnap;
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            this.pageFling = pageFling;
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            this.autoSpacing = autoSpacing;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            this.pageFitPolicy = pageFitPolicy;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScrollListener = listener;
            return this;
        }

        public Configurator onTap(OnTapListener listener) {
            this.onTapListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private ExecutorService getExecutor() {
        // A new executor is made after onDetachedFromWindow shut the old one down, so a reattached
        // view can load again. Having one thread keeps tasks in order, so a close queued after a
        // render runs after it.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    /**
     * Closes the document shown so far and opens the configured one in the background; the pages
     * appear, at defaultPage, once it is open and the view has its size.
     */
    private void load(final Configurator config) {
        closeDocument();
        mConfig = config;
        mSwipeVertical = !config.swipeHorizontal;
        // The posted result is kept only while this generation is still current.
        final int generation = ++mLoadGeneration;
        if (mPdfiumCore == null) {
            mPdfiumCore = new PdfiumCore(getContext());
        }
        final PdfiumCore core = mPdfiumCore;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ParcelFileDescriptor fd = null;
                try {
                    fd = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
                    final PdfDocument document = core.newDocument(fd, config.password);
                    final int count = core.getPageCount(document);
                    final int[] widths = new int[count];
                    final int[] heights = new int[count];
                    // Opens pages 0 to count-1 in one call before their sizes are read; an empty
                    // document skips it.
                    if (count > 0) {
                        core.openPage(document, 0, count - 1);
                    }
                    for (int i = 0; i < count; i++) {
                        Size size = core.getPageSize(document, i);
                        widths[i] = Math.max(1, size.getWidth());
                        heights[i] = Math.max(1, size.getHeight());
                    }
                    // All view fields are changed on the UI thread, so the result is handed over
                    // through post.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A later load or closeDocument has raised the generation since, so
                            // this document is closed here instead of being shown.
                            if (generation != mLoadGeneration) {
                                core.closeDocument(document);
                                return;
                            }
                            onDocumentLoaded(document, count, widths, heights);
                        }
                    });
                } catch (Exception e) {
                    // The descriptor is closed only on failure; the view then stays unloaded,
                    // since closeDocument cleared mLoaded and nothing is posted.
                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException ignored) {
                        }
                    }
                    Log.e(TAG, "load: " + config.file, e);
                }
            }
        });
    }

    private void onDocumentLoaded(PdfDocument document, int count, int[] widths, int[] heights) {
        mDocument = document;
        mDocPageCount = count;
        mPageWidths = widths;
        mPageHeights = heights;
        mLoaded = true;
        mZoom = MIN_ZOOM;
        // Reset so the jump below reports the starting page to the listener.
        mCurrentPage = -1;
        // Without a size yet, layout waits for onSizeChanged, which then goes to defaultPage
        // because mCurrentPage is still -1.
        if (getWidth() > 0 && getHeight() > 0) {
            setupLayout();
            jumpTo(mConfig.defaultPage, false);
        }
    }

    private void closeDocument() {
        stopAnimation();
        // Raising the generation makes the results of any queued load or render be dropped when
        // they arrive.
        mLoadGeneration++;
        mLoaded = false;
        // evictAll recycles every cached bitmap through entryRemoved.
        mCache.evictAll();
        // Cleared so that pages of the next document, which reuse the same keys, can be requested.
        mPending.clear();
        final PdfDocument document = mDocument;
        final PdfiumCore core = mPdfiumCore;
        mDocument = null;
        if (document != null && core != null) {
            // After any render still running on the background thread.
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    core.closeDocument(document);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeDocument();
        // shutdown still runs the tasks already queued, including the close queued just above.
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mLoaded || w <= 0 || h <= 0) {
            return;
        }
        // The page on screen is kept across a resize; before any move it falls back to
        // defaultPage.
        int page = mCurrentPage < 0 ? mConfig.defaultPage : mCurrentPage;
        // Cached bitmaps were sized for the old layout, so they are dropped and rendered again.
        mCache.evictAll();
        mZoom = MIN_ZOOM;
        setupLayout();
        jumpTo(page, false);
    }

    private boolean isDoublePage() {
        return mConfig != null && mConfig.pageFitPolicy == FitPolicy.DOUBLEPAGE;
    }

    /**
     * Places every page at zoom 1: its size from the fit policy, its slot along the main axis,
     * centred in its slot and across the document.
     */
    private void setupLayout() {
        float viewW = getWidth();
        float viewH = getHeight();
        boolean doublePage = isDoublePage();
        // In double-page mode 5 pages make 3 slots, the last holding page 4 alone.
        mSlotCount = doublePage ? (mDocPageCount + 1) / 2 : mDocPageCount;
        mSlotStart = new float[mSlotCount];
        mSlotLength = new float[mSlotCount];
        mPageRects = new RectF[mDocPageCount];
        float[] slotW = new float[mSlotCount];
        float[] slotH = new float[mSlotCount];
        float[] scales = new float[mSlotCount];
        // Starting from the view's cross size keeps mDocCross at least the view's width (vertical)
        // or height (horizontal).
        float maxCross = mSwipeVertical ? viewW : viewH;
        for (int s = 0; s < mSlotCount; s++) {
            int first = doublePage ? s * 2 : s;
            // Clipped so the last slot of an odd page count holds a single page.
            int last = doublePage ? Math.min(first + 1, mDocPageCount - 1) : first;
            float width = 0;
            float height = 0;
            for (int p = first; p <= last; p++) {
                // Pages of a slot sit side by side: widths add up, and the height is that of the
                // tallest.
                width += mPageWidths[p];
                height = Math.max(height, mPageHeights[p]);
            }
            float scale;
            // For example WIDTH with a 1080 px view and a 612-unit page gives scale 1.765; BOTH
            // and DOUBLEPAGE take the smaller of the two fits so the whole slot shows.
            switch (mConfig.pageFitPolicy) {
                case HEIGHT:
                    scale = viewH / height;
                    break;
                case BOTH:
                case DOUBLEPAGE:
                    scale = Math.min(viewW / width, viewH / height);
                    break;
                default:
                    scale = viewW / width;
                    break;
            }
            scales[s] = scale;
            slotW[s] = width * scale;
            slotH[s] = height * scale;
            maxCross = Math.max(maxCross, mSwipeVertical ? slotW[s] : slotH[s]);
        }
        mDocCross = maxCross;
        float viewMain = mSwipeVertical ? viewH : viewW;
        float position = 0;
        for (int s = 0; s < mSlotCount; s++) {
            float main = mSwipeVertical ? slotH[s] : slotW[s];
            // With autoSpacing a 1524 px tall page in a 1920 px view gets a 1920 px slot and is
            // centred in it, 198 px above and below.
            float length = mConfig.autoSpacing ? Math.max(viewMain, main) : main;
            mSlotStart[s] = position;
            mSlotLength[s] = length;
            // Across the main axis every slot is centred within mDocCross; along it, within its
            // own slot length.
            float left = mSwipeVertical ? (mDocCross - slotW[s]) / 2 : position + (length - slotW[s]) / 2;
            float top = mSwipeVertical ? position + (length - slotH[s]) / 2 : (mDocCross - slotH[s]) / 2;
            int first = doublePage ? s * 2 : s;
            int last = doublePage ? Math.min(first + 1, mDocPageCount - 1) : first;
            for (int p = first; p <= last; p++) {
                float w = mPageWidths[p] * scales[s];
                float h = mPageHeights[p] * scales[s];
                // Each page is centred vertically against the tallest page of its slot, and the
                // next page starts where this one ends.
                mPageRects[p] = new RectF(left, top + (slotH[s] - h) / 2, left + w, top + (slotH[s] - h) / 2 + h);
                left += w;
            }
            position += length;
        }
        mDocMain = position;
    }

    public boolean isSwipeVertical() {
        return mSwipeVertical;
    }

    public float getCurrentXOffset() {
        return mCurrentXOffset;
    }

    public float getCurrentYOffset() {
        return mCurrentYOffset;
    }

    public float getZoom() {
        return mZoom;
    }

    public boolean isZooming() {
        return mZoom != MIN_ZOOM;
    }

    public int getCurrentPage() {
        // The -1 that marks no page reported yet is returned as 0.
        return Math.max(0, mCurrentPage);
    }

    public int getPageCount() {
        return mLoaded ? mSlotCount : 0;
    }

    /**
     * The page at a distance of offset pixels from the start of the document, at that zoom.
     */
    public int getPageAtOffset(float offset, float zoom) {
        if (!mLoaded || mSlotCount == 0) {
            return 0;
        }
        // The offset is turned back into zoom-1 pixels and the first slot ending past it wins;
        // with 1920 px slots, 3000 px at zoom 1 falls in slot 1. Anything past the end gives the
        // last slot.
        float docOffset = offset / zoom;
        for (int s = 0; s < mSlotCount; s++) {
            if (docOffset < mSlotStart[s] + mSlotLength[s]) {
                return s;
            }
        }
        return mSlotCount - 1;
    }

    public void jumpTo(int page) {
        jumpTo(page, false);
    }

    /**
     * Moves the page to the middle of the view, animated or at once.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (!mLoaded || mSlotCount == 0 || getWidth() <= 0) {
            return;
        }
        // Out-of-range pages, such as a fling past either end, land on the first or last page.
        page = Math.max(0, Math.min(mSlotCount - 1, page));
        float viewMain = mSwipeVertical ? getHeight() : getWidth();
        // The slot's centre is put at the view's centre: slot start 1920, length 1920, zoom 1 and
        // a 1920 px view give -(1920 + 960) + 960 = -1920.
        float target = -(mSlotStart[page] + mSlotLength[page] / 2) * mZoom + viewMain / 2;
        if (withAnimation) {
            animateMainTo(target);
        } else {
            stopAnimation();
            moveMainTo(target);
        }
    }

    private void moveMainTo(float main) {
        if (mSwipeVertical) {
            moveTo(mCurrentXOffset, main);
        } else {
            moveTo(main, mCurrentYOffset);
        }
    }

    /**
     * A document no larger than the view is centred whatever the requested offset; otherwise the
     * offset stays between viewLength - scaled and 0, e.g. -1920 to 0 for 3840 px at zoom 1 in a
     * 1920 px view.
     */
    private float clampOffset(float offset, float docLength, float viewLength) {
        float scaled = docLength * mZoom;
        if (scaled <= viewLength) {
            return (viewLength - scaled) / 2;
        }
        return Math.max(viewLength - scaled, Math.min(0, offset));
    }

    /**
     * Moves the document to the given offsets (kept inside its bounds) and tells the listeners.
     */
    private void moveTo(float x, float y) {
        if (!mLoaded) {
            return;
        }
        mCurrentXOffset = clampOffset(x, mSwipeVertical ? mDocCross : mDocMain, getWidth());
        mCurrentYOffset = clampOffset(y, mSwipeVertical ? mDocMain : mDocCross, getHeight());
        invalidate();
        float viewMain = mSwipeVertical ? getHeight() : getWidth();
        float mainOffset = mSwipeVertical ? mCurrentYOffset : mCurrentXOffset;
        // The current page is the one under the middle of the view along the main axis.
        int page = getPageAtOffset(viewMain / 2 - mainOffset, mZoom);
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mConfig.onPageChangeListener != null) {
                mConfig.onPageChangeListener.onPageChanged(page, mSlotCount);
            }
        }
        if (mConfig.onPageScrollListener != null) {
            float room = mDocMain * mZoom - viewMain;
            // The fraction of the scrollable range already passed, held between 0 and 1; it is 0
            // when the whole document fits.
            float positionOffset = room > 0 ? Math.max(0, Math.min(1, -mainOffset / room)) : 0f;
            mConfig.onPageScrollListener.onPageScrolled(mCurrentPage, positionOffset);
        }
    }

    /**
     * Zooms keeping the document point under (focusX, focusY) where it is.
     */
    private void zoomCenteredTo(float zoom, float focusX, float focusY) {
        // Going from zoom 1 to 2 with focus 500 and offset 0 gives x = 500 - 500 * 2 = -500, so
        // the document point at 500 stays there.
        float ratio = zoom / mZoom;
        float x = focusX - (focusX - mCurrentXOffset) * ratio;
        float y = focusY - (focusY - mCurrentYOffset) * ratio;
        mZoom = zoom;
        moveTo(x, y);
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateMainTo(float target) {
        stopAnimation();
        float start = mSwipeVertical ? mCurrentYOffset : mCurrentXOffset;
        // No animator is made when already there, so mAnimator stays null and a later lift can
        // snap.
        if (start == target) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(start, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveMainTo((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void animateZoomTo(final float target, final float focusX, final float focusY) {
        stopAnimation();
        mAnimator = ValueAnimator.ofFloat(mZoom, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomCenteredTo((Float) animation.getAnimatedValue(), focusX, focusY);
                // When a zoom back to 1 ends, the animator is cleared first so that snapToPage can
                // start its own animation.
                if (animation.getAnimatedFraction() >= 1f && target == MIN_ZOOM) {
                    mAnimator = null;
                    snapToPage();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * At zoom 1 with pageSnap: settles on the page in the middle, or with pageFling on the page
     * next to where the drag started, in the direction of a fling.
     */
    private void snapToPage() {
        if (!mLoaded || mConfig == null || !mConfig.pageSnap || isZooming()) {
            return;
        }
        // Without a fling this is the page under the view's centre, as set by the last moveTo.
        int target = mCurrentPage;
        if (mConfig.pageFling && mFlingDirection != 0) {
            target = mDragStartPage + mFlingDirection;
        }
        mFlingDirection = 0;
        jumpTo(target, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mLoaded) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A lift snaps only when no pinch is going on and no animation runs; a running double-tap
        // zoom snaps on its own when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !mScaleDetector.isInProgress() && mAnimator == null) {
            snapToPage();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a background the margins around the pages are painted white.
        if (getBackground() == null) {
            canvas.drawColor(Color.WHITE);
        }
        if (!mLoaded || mPageRects == null || mSlotCount == 0) {
            return;
        }
        // The part of the document (at zoom 1) that is on screen.
        float left = -mCurrentXOffset / mZoom;
        float top = -mCurrentYOffset / mZoom;
        RectF visible = new RectF(left, top, left + getWidth() / mZoom, top + getHeight() / mZoom);
        // From zoom 1.5 up, pages are rendered at twice their zoom-1 size so they stay sharp.
        int quality = mZoom >= 1.5f ? 2 : 1;
        canvas.save();
        canvas.translate(mCurrentXOffset, mCurrentYOffset);
        canvas.scale(mZoom, mZoom);
        int firstVisible = -1;
        int lastVisible = -1;
        for (int p = 0; p < mDocPageCount; p++) {
            RectF rect = mPageRects[p];
            if (!RectF.intersects(rect, visible)) {
                continue;
            }
            if (firstVisible < 0) {
                firstVisible = p;
            }
            lastVisible = p;
            canvas.drawRect(rect, mSheetPaint);
            Bitmap bitmap = mCache.get(key(p, quality));
            if (bitmap == null) {
                requestRender(p, quality);
                // While the wanted quality is rendering, the other one is drawn stretched if
                // cached; at zoom 2 the 1x bitmap shows until the 2x one arrives.
                bitmap = mCache.get(key(p, quality == 1 ? 2 : 1));
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, null, rect, mBitmapPaint);
            }
        }
        canvas.restore();
        // The neighbours are rendered ahead, so a page turn shows them at once.
        int step = isDoublePage() ? 2 : 1;
        if (firstVisible >= 0) {
            for (int p = firstVisible - step; p <= lastVisible + step; p++) {
                // Neighbours are fetched at quality 1 only, one slot before and after the visible
                // range.
                if (p >= 0 && p < mDocPageCount && mCache.get(key(p, 1)) == null) {
                    requestRender(p, 1);
                }
            }
        }
    }

    private static String key(int page, int quality) {
        // For example page 3 at quality 2 has the key "3:2".
        return page + ":" + quality;
    }

    private void requestRender(final int page, final int quality) {
        final String key = key(page, quality);
        if (mPending.contains(key) || mDocument == null) {
            return;
        }
        RectF rect = mPageRects[page];
        // A 1080 by 1530 rectangle at quality 2 gives min(2, 4096 / 1530) = 2 and a 2160 by 3060
        // bitmap; a 3000 px tall page gets 4096 / 3000, about 1.37.
        float factor = Math.min(quality, MAX_BITMAP_SIDE / Math.max(rect.width(), rect.height()));
        final int width = Math.max(1, Math.round(rect.width() * factor));
        final int height = Math.max(1, Math.round(rect.height() * factor));
        final PdfDocument document = mDocument;
        final PdfiumCore core = mPdfiumCore;
        // Captured so that a result arriving after the document changed is recycled instead of
        // cached.
        final int generation = mLoadGeneration;
        // Marked before queueing, so the many onDraw calls until the result arrives do not queue
        // the same page again.
        mPending.add(key);
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    // Areas the renderer leaves untouched stay white, like the sheet drawn
                    // beneath.
                    bitmap.eraseColor(Color.WHITE);
                    core.renderPageBitmap(document, bitmap, page, 0, 0, width, height);
                } catch (Throwable e) {
                    Log.e(TAG, "render page " + page, e);
                    bitmap = null;
                }
                final Bitmap rendered = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mLoadGeneration) {
                            if (rendered != null) {
                                rendered.recycle();
                            }
                            return;
                        }
                        // A page that failed stays marked pending, so it is not tried again at
                        // every frame.
                        if (rendered != null) {
                            mPending.remove(key);
                            // Adding may evict older bitmaps, which entryRemoved recycles;
                            // invalidate then redraws with the new page.
                            mCache.put(key, rendered);
                            invalidate();
                        }
                    }
                });
            }
        });
    }
}
