/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it, and hands Volley requests to one queue that lives as long as the process.
 */
package inc.behindmask.lovesms.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: reachable from anywhere through getInstance(), with one Volley request queue.
 */
public class App extends Application {
    private static App sInstance;
    private RequestQueue mRequestQueue;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance() returns null.
        sInstance = this;
    }

    // The queue is made on the first request.
    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(request);
    }
}
