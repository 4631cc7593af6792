/*
 * Inflates layout resources on one shared background thread and delivers each result on the thread
 * whose Handler the singleton captured. inflate fills a pooled request and puts it on a bounded
 * queue. The worker takes one request at a time and builds the view unless the root tag is merge
 * or parsing fails. It then posts the request back as a Message. handleInflateMessage finishes
 * inflation if needed, attaches the view when asked, calls the listener and returns the request to
 * the pool. cancel, pause and resume act on the worker's shared queue, current request and latch.
 */
package com.callara.vod.store;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xyz.base.utils.Logger;

import androidx.core.util.Pools;

import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;

public final class AsyncLayoutInflater {
    private static AsyncLayoutInflater sInstance;
    /**
     * When false, inflate builds the view synchronously on the caller's thread instead of queueing
     * a request.
     */
    private boolean       mAsyncEnabled = true;
    Handler               mHandler;
    InflateThread         mInflateThread;

    /**
     * One inflation job; the same object moves from the queue to the worker, into a Message, to
     * the handler and then back to the pool.
     */
    private static class InflateRequest {
        boolean                 attachToRoot;
        OnInflateFinishedListener callback;
        /**
         * Set by cancelRequests while the worker already holds the request; handleInflateMessage
         * checks it before delivering.
         */
        boolean                 cancelled = false;
        LayoutInflater          inflater;
        Handler                 handler;
        ViewGroup               parent;
        int                     resid;
        View                    view;

        InflateRequest() {
        }

        @Override
        public String toString() {
            return "InflateRequest{, parent=" + this.parent + ", attachToRoot=" + this.attachToRoot + ", resid=" + this.resid + ", view=" + this.view + '}';
        }
    }

    private static class InflateThread extends Thread {
        /**
         * Created and started by the static initializer on first use of the class, so every caller
         * in the process shares this one worker and its queue.
         */
        private static final InflateThread INSTANCE = new InflateThread();
        private InflateRequest             mCurrentRequest;
        private CountDownLatch             mLatch;
        /**
         * put blocks once 100 requests are waiting, and the pool keeps at most 100 recycled
         * requests.
         */
        private ArrayBlockingQueue<InflateRequest> mRequestQueue = new ArrayBlockingQueue<>(100);
        private Pools.SynchronizedPool<InflateRequest>      mRequestPool  = new Pools.SynchronizedPool<>(100);

        static {
            INSTANCE.setName("InflateThread");
            INSTANCE.start();
        }

        public static InflateThread getInstance() {
            return INSTANCE;
        }

        /**
         * Runs on the enqueuing thread, dropping queued requests whose parent has left its window
         * so they stop taking queue capacity.
         */
        private void removeDetachedRequests() {
            Iterator<InflateRequest> it = this.mRequestQueue.iterator();
            while (it.hasNext()) {
                InflateRequest request = it.next();
                if (!request.parent.isAttachedToWindow()) {
                    it.remove();
                    Logger.print("Remove request >>> " + request);
                }
            }
        }

        /**
         * Queued matches are removed outright. A request the worker already holds cannot be
         * removed, so it is flagged instead. Parents are matched by identity, not equals.
         */
        public void cancelRequests(int resid, ViewGroup parent) {
            Iterator<InflateRequest> it = this.mRequestQueue.iterator();
            while (it.hasNext()) {
                InflateRequest request = it.next();
                if (request.resid == resid && request.parent == parent) {
                    it.remove();
                }
            }
            InflateRequest current = this.mCurrentRequest;
            if (current != null) {
                // The or-assignment keeps an existing cancellation even when this call does not
                // match.
                current.cancelled |= current.resid == resid && current.parent == parent;
            }
        }

        public void enqueue(InflateRequest request) {
            try {
                removeDetachedRequests();
                this.mRequestQueue.put(request);
            } catch (InterruptedException e) {
                throw new RuntimeException("Failed to enqueue async inflate request", e);
            }
        }

        public boolean isPaused() {
            // Paused while a latch exists whose count is still 1; resumeInflate drops it to 0.
            return this.mLatch != null && this.mLatch.getCount() >= 1;
        }

        public InflateRequest obtainRequest() {
            InflateRequest obj = this.mRequestPool.acquire();
            return obj == null ? new InflateRequest() : obj;
        }

        public void pause() {
            if (!isPaused()) {
                // Repeated pause calls reuse the open latch, so a single resume releases the
                // worker.
                this.mLatch = new CountDownLatch(1);
            }
        }

        public void releaseRequest(InflateRequest obj) {
            obj.callback = null;
            obj.inflater = null;
            obj.parent = null;
            obj.resid = 0;
            obj.view = null;
            this.mRequestPool.release(obj);
        }

        public void resumeInflate() {
            if (this.mLatch != null) {
                this.mLatch.countDown();
            }
        }

        /**
         * XmlPullParser type 2 is START_TAG and 1 is END_DOCUMENT; the loop skips leading events
         * until the root element or the end of the document.
         */
        public void performInflate() {
            try {
                this.mCurrentRequest = this.mRequestQueue.take();
            } catch (InterruptedException e) {
                Log.w("AsyncLayoutInflaterPro", e);
                return;
            }
            if (this.mCurrentRequest.parent.isAttachedToWindow()) {
                try (XmlResourceParser parser = this.mCurrentRequest.parent.getResources().getLayout(this.mCurrentRequest.resid)) {
                    int type;
                    do {
                        type = parser.next();
                    } while (type != 2 && type != 1);
                    if (type != 2) {
                        throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
                    } else if (!"merge".equals(parser.getName())) {
                        // Inflated with attachToRoot false, so the parent supplies LayoutParams
                        // but the view is not added off the UI thread; handleInflateMessage adds
                        // it.
                        this.mCurrentRequest.view = this.mCurrentRequest.inflater.inflate(this.mCurrentRequest.resid, this.mCurrentRequest.parent, false);
                    }
                } catch (Throwable th) {
                    // The failure is only logged and view stays null, so the handler inflates it
                    // again on its own thread.
                    Log.w("AsyncLayoutInflaterPro", "Failed to inflate resource in the background! Retrying on the UI thread", th);
                }
                // A request without a view (merge layouts or failures) is inflated on the UI thread
                Message.obtain(this.mCurrentRequest.handler, 0, this.mCurrentRequest).sendToTarget();
            } else {
                // A detached parent gets no message, so its listener is never called.
                Log.w("AsyncLayoutInflaterPro", "Request(" + this.mCurrentRequest + ") parent not attach to window, ignore this request");
            }
            // Cleared so a later cancelRequests cannot flag a request that has already been
            // posted.
            this.mCurrentRequest = null;
        }

        @Override
        public void run() {
            while (true) {
                // Blocks while paused
                if (this.mLatch != null && this.mLatch.getCount() > 0) {
                    try {
                        this.mLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                performInflate();
            }
        }
    }

    public interface OnInflateFinishedListener {
        void onInflateFinished(View view, int resid, ViewGroup parent);
    }

    private static class WidgetLayoutInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        WidgetLayoutInflater(Context context) {
            super(context);
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            return new WidgetLayoutInflater(context);
        }

        @Override
        public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
            return super.inflate(parser, root, attachToRoot);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : PREFIXES) {
                try {
                    View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException e) {
                }
            }
            return super.onCreateView(name, attrs);
        }
    }

    private AsyncLayoutInflater() {
        Handler.Callback callback = message -> handleInflateMessage(message);

        // Handler without a Looper argument binds to the Looper of the thread that first calls
        // getInstance, so that call must come from a Looper thread, usually the main one.
        this.mHandler = new Handler(callback);
        this.mInflateThread = InflateThread.getInstance();
    }

    public static AsyncLayoutInflater getInstance() {
        if (sInstance == null) {
            synchronized (AsyncLayoutInflater.class) {
                if (sInstance == null) {
                    sInstance = new AsyncLayoutInflater();
                }
            }
        }
        return sInstance;
    }


    /**
     * Runs on the handler's thread and returns true only when the listener was called.
     */
    private boolean handleInflateMessage(Message msg) {
        InflateRequest request = (InflateRequest) msg.obj;
        if (request.cancelled) {
            Log.w("AsyncLayoutInflaterPro", "Request has cancelled, ignore this request >>> " + request);
            return false;
        }
        if (request.parent.isAttachedToWindow()) {
            if (request.view == null) {
                // A null view here means a merge root or a background failure. It is inflated with
                // the requested attachToRoot, which a merge root needs to be true.
                request.view = request.inflater.inflate(request.resid, request.parent, request.attachToRoot);
            } else if (request.attachToRoot) {
                // Views built in the background were inflated detached, so attaching happens here.
                request.parent.addView(request.view);
            }
            request.callback.onInflateFinished(request.view, request.resid, request.parent);
            // Release clears the request's fields after the callback, so the request must not be
            // read afterwards.
            this.mInflateThread.releaseRequest(request);
            return true;
        }
        Log.w("AsyncLayoutInflaterPro", "Request parent not attach to window, ignore this request >>> " + request);
        return false;
    }


    public void cancel(int uniqueKey, ViewGroup parent) {

        // uniqueKey is compared with each request's resid.
        this.mInflateThread.cancelRequests(uniqueKey, parent);


    }

    public void inflate(int resid, ViewGroup parent, boolean attachToRoot, OnInflateFinishedListener callback) {

        if (callback == null) {
            throw new NullPointerException("callback argument may not be null!");
        } else if (this.mAsyncEnabled) {
            InflateRequest request = this.mInflateThread.obtainRequest();
            // A fresh inflater per request, bound to the parent's Context, so the views use that
            // context.
            request.inflater = new WidgetLayoutInflater(parent.getContext());
            request.handler = this.mHandler;
            request.resid = resid;
            request.parent = parent;
            request.attachToRoot = attachToRoot;
            request.callback = callback;
            // May block the caller when 100 requests are already queued.
            this.mInflateThread.enqueue(request);
        } else {
            callback.onInflateFinished(LayoutInflater.from(parent.getContext()).inflate(resid, parent, attachToRoot), resid, parent);
        }
    }
    public void pause() {
        // Holds the worker before its next request while new requests keep queueing.
        this.mInflateThread.pause();
    }

    public void resume() {
        this.mInflateThread.resumeInflate();
    }
}
