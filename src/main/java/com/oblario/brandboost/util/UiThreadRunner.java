/*
 * Runs a Callable on a UI thread from another thread and hands its result back to the caller. The
 * task is wrapped in a FutureTask, queued either through the stored view or through a given
 * activity, and then waited on. Failures are logged and turned into null.
 */
package com.oblario.brandboost.util;

import android.app.Activity;
import android.view.View;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class UiThreadRunner {

    private View view;

    public UiThreadRunner(View view) {
        this.view = view;
    }

    public <T> T runOnViewThread(final Callable<T> task) {
        try {
            FutureTask<T> futureTask = new FutureTask<T>(task);
            view.post(futureTask);
            // Blocks until the posted task has run; called from the view's own thread it would
            // wait on a task queued behind itself.
            return futureTask.get();
        } catch (InterruptedException e) {
            BrandBoostLog.logError("Interrupted when trying to execute task", e);
            // A null result here cannot be told apart from a task that itself returned null.
            return null;
        } catch (ExecutionException e) {
            BrandBoostLog.logError("Failed to execute task", e);
            return null;
        }
    }

    public <T> T runOnActivityThread(final Activity activity, final Callable<T> task) {
        try {
            FutureTask<T> futureTask = new FutureTask<T>(task);
            activity.runOnUiThread(futureTask);
            return futureTask.get();
        } catch (InterruptedException e) {
            BrandBoostLog.logError("Interrupted when trying to execute task", e);
            return null;
        } catch (ExecutionException e) {
            BrandBoostLog.logError("Failed to execute task", e);
            return null;
        }
    }
}
