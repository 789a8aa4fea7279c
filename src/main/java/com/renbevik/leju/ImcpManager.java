/*
 * Manages two providers, a main one and a one-shot one, each made by a connect call and torn down
 * by a halt call, plus two executors that CLService starts and stops. Requests get their sequence
 * id at call time and run in order on a single-thread executor, while HTTP uploads and fetches run
 * in parallel on a cached low-priority pool. Tasks started on the main provider are tracked in
 * pendingTasks so halt can cancel them, and each one-shot request replaces the earlier ones in
 * taskQueue. startExecutors must run before any send or transfer call.
 */
package com.renbevik.leju;

import com.renbevik.leju.provider2.ImdpProvider;
import com.renbevik.leju.provider2.ProviderListener;
import com.renbevik.leju.provider.ExceptionListener;
import com.renbevik.leju.provider.Identifier;
import com.renbevik.leju.provider.PacketListener;
import com.renbevik.leju.provider.Provider;
import com.renbevik.leju.provider.ProviderImpl;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.transfer.ProgressListener;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class ImcpManager {

    public static final ImcpManager instance = new ImcpManager();
    /**
     * volatile so executor threads see a provider that connect sets or halt clears.
     */
    volatile Provider provider;
    private ProviderListener callbackHolder = new ImdpProvider();

    /**
     * pendingLock guards pendingTasks (ProviderTask), replyLock guards replyTasks
     * (ProviderTask), and taskLock guards taskQueue (one-shot ProviderTask).
     */
    Object pendingLock = new Object();
    List pendingTasks = new ArrayList();
    private volatile Provider oneShotProvider;
    private Object replyLock = new Object();
    private ExecutorService serialExecutor;
    private ExecutorService cachedExecutor;
    private List replyTasks = new ArrayList();
    Object taskLock = new Object();
    List taskQueue = new ArrayList();

    private ImcpManager() {
    }

    /**
     * A task the executor refuses, as after shutdown, is logged and dropped; the caller gets no
     * error and no callback.
     */
    private static void submit(ExecutorService executor, Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException ex) {
            Logger.info(new StringBuilder("task rejected:").append(ex.toString()).toString());
        }
    }

    private boolean isProviderReady() {
        if (provider == null) {
            Logger.info("IMCP-Provider hasn't been created");
        }
        return provider != null;
    }

    public final void startExecutors() {
        // Single thread, so the work of sendAsync, sendRequest, sendDelayedRequest and sendOneShot
        // runs one task at a time in submission order.
        serialExecutor = Executors.newSingleThreadExecutor();
        // Grows as needed and reuses idle threads, so several uploads and fetches can run at once.
        cachedExecutor = Executors.newCachedThreadPool(new ImdpThreadFactory(this));
    }

    public final void sendAsync(Packet packet) {
        if (isProviderReady()) {
            // Fire-and-forget: no sequence id is set and the task is not tracked, so halt cannot
            // cancel it.
            submit(serialExecutor, new ProviderSendTask(this, packet));
        }
    }

    public final void sendRequest(Packet packet, RequestCallback callback) {
        // Read once: halt may clear provider on another thread after the check.
        Provider current = provider;
        if (isProviderReady() && current != null) {
            // The id is taken here on the caller's thread, so ids follow call order even though
            // the send happens later.
            packet.setSequence(current.nextId());

            ProviderTask task = new ProviderTask(current, packet, callback);
            submit(serialExecutor, new SubmitTask(this, task));
        }
    }

    public final void sendDelayedRequest(Packet packet, RequestCallback callback, long delayedInMillis) {
        // Read once: halt may clear provider on another thread after the check.
        Provider current = provider;
        if (isProviderReady() && current != null) {
            packet.setSequence(current.nextId());

            ProviderTask task = new ProviderTask(current, packet, callback, delayedInMillis);
            submit(serialExecutor, new DelayedSubmitTask(this, task));
        }
    }

    public final void addExceptionListener(ExceptionListener listener) {
        // connect always creates a ProviderImpl, so the cast holds for a provider made there.
        if (isProviderReady()) {
            ((ProviderImpl)provider).addExceptionListener(listener);
        }
    }

    /**
     * Parses "host:port". "h:5222" gives host "h" and port
     * 5222. With no colon, or a colon in first place, the whole string is the host and port stays
     * -1. "h:x" keeps port -1 but still drops ":x". This does nothing once a provider exists.
     */
    public final synchronized void connect(String server)
            throws UnknownHostException {
        if (provider == null) {
            String str = server.trim();
            int i = str.indexOf(':');
            int port = -1;
            if (i > 0) {
                try {
                    port = Integer.parseInt(str.substring(i + 1), 10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                str = str.substring(0, i);
            }
            provider = new ProviderImpl(str, port);
        }
    }

    public final void uploadContacts(String httpUrl, String token, ProgressListener listener) {
        submit(cachedExecutor, new UploadContactsTask(this, httpUrl, token, listener));
    }

    public final void fetchUrl(String uid, String token, String id, String url, ProgressListener listener) {
        submit(cachedExecutor, new UrlFetchTask(this, uid, token, id, url, listener));
    }

    public final boolean removeListener(Identifier id) {
        if (!isProviderReady()) {
            return false;
        }
        return provider.removeListener(id);
    }

    public final boolean addListener(Identifier id, PacketListener listener) {
        if (!isProviderReady()) {
            return false;
        }
        return provider.addListener(id, listener);
    }

    public final void stopExecutors() {
        // shutdown lets queued tasks finish but accepts no new ones; the fields are nulled, so
        // later calls need startExecutors again.
        serialExecutor.shutdown();
        cachedExecutor.shutdown();
        serialExecutor = null;
        cachedExecutor = null;
    }

    /**
     * Unlike sendRequest, this uses the one-shot provider and a ReplaceTask, so a newer one-shot
     * request cancels the earlier ones still tracked.
     */
    public final void sendOneShot(Packet packet, RequestCallback callback) {
        // Read once: haltOneShot may clear oneShotProvider on another thread.
        Provider current = oneShotProvider;
        if (current == null) {
            Logger.info("one shoot server has not been created.");
        }
        if (current != null) {
            packet.setSequence(current.nextId());

            ProviderTask task = new ProviderTask(current, packet, callback);
            submit(serialExecutor, new ReplaceTask(this, task));
        }
    }

    /**
     * Parses server the same way connect does, for example " h:80 " gives host "h" and port 80,
     * but fills oneShotProvider, and does nothing once that provider exists.
     */
    public final synchronized void connectOneShot(String server)
            throws UnknownHostException {
        if (oneShotProvider == null) {
            String str = server.trim();
            int i = str.indexOf(':');
            int port = -1;
            if (i > 0) {
                try {
                    port = Integer.parseInt(str.substring(i + 1), 10);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                str = str.substring(0, i);
            }
            oneShotProvider = new ProviderImpl(str, port);
        }
    }

    public final void uploadFile(String uid, String token, String url, String filePath, ProgressListener listener) {
        submit(cachedExecutor, new UploadFileTask(this, uid, token, url, filePath, listener));
    }

    /**
     * Halts the main provider, then cancels every tracked request and reply task, each list under
     * its own lock; being synchronized, it cannot interleave with connect.
     */
    public final synchronized void halt() {
        if (provider != null) {
            Logger.info("imcpProvider halt.");

            provider.halt();
            // Cleared before the cancelling, so send calls made meanwhile find no provider and
            // drop their packet.
            provider = null;

            synchronized (pendingLock) {
                List tasks = pendingTasks;
                for (Object obj : tasks) {
                    ((ProviderTask) obj).cancel();
                }
                tasks.clear();
            }
            synchronized (replyLock) {
                List tasks = replyTasks;
                for (Object obj : tasks) {
                    ((ProviderTask) obj).cancel();
                }
                tasks.clear();
            }
        }
    }

    /**
     * Only the provider is halted; one-shot tasks in taskQueue are not cancelled here.
     */
    public final synchronized void haltOneShot() {
        if (oneShotProvider != null) {
            Logger.info("oneShootProvider halt.");

            oneShotProvider.halt();
            oneShotProvider = null;
        }
    }
}
