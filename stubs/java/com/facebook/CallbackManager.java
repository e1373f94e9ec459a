// Stand-in for the Facebook SDK: hands an activity result
// to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

/**
 * A concrete class here, whereas the Facebook SDK's CallbackManager is an interface whose factory
 * returns an internal implementation.
 */
public class CallbackManager {
    private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(final int requestCode, final FacebookCallback<Sharer.Result> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        final FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        final String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
