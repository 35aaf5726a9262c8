/*
 * Runs each added request on a thread pool: the stack performs the HTTP call, any status outside
 * 200–299 is turned into a RequestError that carries the response, and a 2xx response is parsed by
 * the request itself. The outcome is then posted to the main looper, so deliverResponse or
 * deliverError runs on the main thread and never on a worker thread. The request object is shared
 * between the worker and the main-thread callback.
 */
package jp.melrovio.logica.net.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Sends requests on worker threads and delivers their results on the main looper. */
public class RequestQueue {
    private final HurlStack stack;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(HurlStack stack, int threadPoolSize) {
        this.stack = stack;
        // Core and maximum size are equal and the queue is unbounded, so at most threadPoolSize
        // requests run at once and the rest wait in arrival order.
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets even core threads end after 30 idle seconds, so an idle queue keeps no threads
        // alive.
        executor.allowCoreThreadTimeOut(true);
    }

    public <T> NetworkRequest<T> add(final NetworkRequest<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestError error;
                try {
                    NetworkResponse response = stack.performRequest(request);
                    // A status such as 404 or 500 is thrown here so it takes the same error path
                    // as transport failures, with the response kept for the error listener.
                    if (response.statusCode < 200 || response.statusCode > 299) {
                        throw new RequestError(response);
                    }
                    final Response<T> parsed = request.parseNetworkResponse(response);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(parsed.result);
                        }
                    });
                    // Returning here means the error delivery below runs only when something was
                    // thrown.
                    return;
                } catch (RequestError e) {
                    error = e;
                } catch (Exception e) {
                    // Any other exception, from the stack or from parseNetworkResponse, is wrapped
                    // with that exception as cause, and networkResponse is then null.
                    error = new RequestError(e);
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final RequestError failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverError(failure);
                    }
                });
            }
        });
        // Returns at once with the same request; its result arrives later through the posted
        // callbacks.
        return request;
    }
}
