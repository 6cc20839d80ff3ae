// Stand-in for Google Play services' Task: here always complete, so a completion listener runs at
// once; it holds no result, since no caller reads one.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private Task() {
    }

    public static <TResult> Task<TResult> forResult() {
        return new Task<>();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Runs the listener before returning; Play services posts it to the main thread instead.
        listener.onComplete(this);
        return this;
    }
}
