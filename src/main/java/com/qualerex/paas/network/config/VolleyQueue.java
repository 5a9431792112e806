/*
 * Process-wide singleton wrapping one Volley RequestQueue. Requests are tagged as they are added,
 * so a group can later be cancelled by that tag.
 */
package com.qualerex.paas.network.config;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyQueue {
    private static VolleyQueue instance;
    private RequestQueue queue;

    private VolleyQueue(Context context) {
        this.queue = createQueue(context);
    }

    /**
     * The queue is built only from the Context passed on the first call; contexts passed on later
     * calls are ignored.
     */
    public static synchronized VolleyQueue getInstance(Context context) {
        if (instance == null)
            instance = new VolleyQueue(context);
        return instance;
    }

    private RequestQueue createQueue(Context context) {
        if (queue == null)
            queue = Volley
                    .newRequestQueue(context);
        return queue;
    }

    public <T> void add(Request<T> req, String tag) {
        req.setTag(tag);
        queue.add(req);
    }

    /**
     * Volley matches tags by reference, so pass the same object that was given to add.
     */
    public void cancelAll(Object tag) {
        if (queue != null)
            queue.cancelAll(tag);
    }
}
