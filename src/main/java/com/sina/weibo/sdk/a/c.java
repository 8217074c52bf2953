/*
 * Runs a task's l() on a worker and hands the outcome to onPostExecute on the main thread. The
 * callable M sets the worker's thread priority to O and calls l(); the FutureTask N wraps M, and
 * its done() collects either the result or the failure cause. That value is wrapped in an a record
 * and posted as message 1 to the main-looper handler x, which calls onPostExecute and then sets
 * state L to b.W.
 */
package com.sina.weibo.sdk.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class c<Params, Progress, Result> {
    Handler x = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            a payload = (a) message.obj;
            switch (message.what) {
                case 1:
                    // T[0] is the single value packed in done(): either the result of l() or the
                    // Throwable that ended it.
                    payload.S.onPostExecute(payload.T[0]);
                    payload.S.L = b.W;
                    // Clears the message's reference to the payload after delivery.
                    message.obj = null;
                    break;
                default:
                    break;
            }
        }
    };
    final d<Params, Result> M = new d<Params, Result>() {
        @Override
        public final Result call() {
            // O is an android.os.Process priority; the default 5 is applied to the worker thread
            // before l() runs.
            android.os.Process.setThreadPriority(c.this.O);
            return c.this.l();
        }
    };
    final FutureTask<Result> N = new FutureTask<Result>(this.M) {
        protected void done() {
            Object e;
            try {
                e = get();
            } catch (InterruptedException e2) {
                Log.w("c", e2);
                return;
            } catch (ExecutionException e3) {
                // Unwraps the exception thrown by l() so its real cause is delivered.
                e = e3.getCause();
            } catch (Throwable th) {
                e = th;
            }
            c.this.x.sendMessage(c.this.x.obtainMessage(1, new a(c.this, e)));
        }
    };
    Params[] P;
    volatile int L = b.U;
    int O = 5;

    protected abstract Result l();

    protected void onPostExecute(Result result) {
    }

    abstract class c_2 extends FutureTask<Result> implements Comparable<Object> {
        int priority;

        public c_2(d worker) {
            super(worker);
            // Copies the worker's priority, 10 by default, so subclasses can order tasks through
            // compareTo.
            this.priority = worker.priority;
        }
    }

    static final class a<Data> {
        final c S;
        final Data[] T;

        a(c task, Data... data) {
            this.S = task;
            this.T = data;
        }
    }

    // Execution states; L starts at U and becomes W after onPostExecute.
    public static final class b {
        public static final int U = 1;
        public static final int V = 2;
        public static final int W = 3;
        private static final int[] X = {1, 2, 3};

        public static int[] m() {
            // Returns a copy so callers can't change X.
            return X.clone();
        }

        protected b() {
        }
    }

    abstract static class d<Params, Result> implements Callable<Result> {
        Params[] Y;
        int priority = 10;

        private d() {
        }
    }
}
