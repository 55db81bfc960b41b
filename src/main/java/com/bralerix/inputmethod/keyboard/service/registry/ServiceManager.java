/*
 * Lazily creates one ServiceModule per ServiceType, caches it, and later starts each one on that
 * type's thread. requestService queues a create message (2000 plus the ordinal) on the main or
 * worker handler. getService returns the cached module, or cancels that queued message and creates
 * the module at once on the calling thread. Either path goes through createAndCacheService, which
 * builds and prepares the module under a lock and then schedules a start message (3000) ten
 * seconds later on the type's handler.
 */
package com.bralerix.inputmethod.keyboard.service.registry;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bralerix.inputmethod.keyboard.service.ServiceModule;
import com.bralerix.inputmethod.keyboard.service.ServiceModule.ThreadType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    /**
     * Created eagerly, so the worker thread starts when the class is first loaded.
     */
    private static ServiceManager instance = new ServiceManager();
    /**
     * Written only inside the synchronized block in createAndCacheService; reads elsewhere go
     * straight to the concurrent map.
     */
    private Map<ServiceType, ServiceModule> services = new ConcurrentHashMap();
    private ServiceHandler workHandler;
    private ServiceHandler mainHandler;
    private class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        // Codes 2000-2999 create a service, 3000 starts a created one
        @Override
        public void handleMessage(Message message) {
            // Messages with any other code are ignored.
            if (message.what < 2000 || message.what > 2999) {
                if (message.what == 3000) {
                    ServiceModule service = (ServiceModule) message.obj;
                    service.start();
                }
            } else {
                createAndCacheService((ServiceType) message.obj);
            }
        }
    }

    private ServiceManager() {
        // One background thread is shared by every WORK_THREAD service, so their start() calls run
        // one after another.
        HandlerThread handlerThread = new HandlerThread("work_thread");
        handlerThread.start();
        this.workHandler = new ServiceHandler(handlerThread.getLooper());
        this.mainHandler = new ServiceHandler(Looper.getMainLooper());
    }

    private Message createMessage(ServiceType serviceType, int what) {
        Message message = new Message();
        // Example: SERVICE_STATUS_OBSERVER has ordinal 4, so its create code is 2004. Codes stay
        // within 2000-2999 while there are fewer than 1000 types.
        message.what = what + serviceType.ordinal();
        message.obj = serviceType;
        return message;
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    /**
     * The cast is unchecked, so the caller's T must match the class that the type maps to.
     */
    public static <T extends ServiceModule> T getService(ServiceType serviceType) {
        return getInstance().fetchService(serviceType);
    }

    private <T extends ServiceModule> T fetchService(ServiceType serviceType) {
        ServiceModule serviceModule = this.services.get(serviceType);
        if (serviceModule != null) {
            return (T) serviceModule;
        }
        (serviceType.getThreadType() == ThreadType.MAIN_THREAD ? this.mainHandler : this.workHandler).removeMessages(serviceType.ordinal() + 2000);
        // Construction and prepare() run synchronously on the caller's thread; start() still runs
        // later on the type's own thread.
        return (T) createAndCacheService(serviceType);
    }

    private ServiceModule createAndCacheService(ServiceType serviceType) {
        ServiceModule service;
        // The lock and the second lookup stop the main and worker threads from each building the
        // same type.
        synchronized (this) {
            if (this.services.get(serviceType) != null) {
                service = this.services.get(serviceType);
            } else {
                service = instantiateService(serviceType);
                this.services.put(serviceType, service);
                // start() is deferred by 10000 ms, while prepare() has already run.
                Message message = new Message();
                message.what = 3000;
                message.obj = service;
                (serviceType.getThreadType() == ThreadType.MAIN_THREAD ? this.mainHandler : this.workHandler).sendMessageDelayed(message, 10000);
            }
        }
        return service;
    }

    private ServiceModule instantiateService(ServiceType serviceType) {
        long startTime = SystemClock.elapsedRealtime();
        // Returns null if reflective construction fails.
        ServiceModule service = serviceType.createInstance();
        service.prepare();
        long endTime = SystemClock.elapsedRealtime();
        return service;
    }

    /**
     * Returns the same handler that this type's create and start messages use.
     */
    public Handler getHandler(ServiceType serviceType) {
        return serviceType.getThreadType() == ThreadType.MAIN_THREAD ? this.mainHandler : this.workHandler;
    }

    /**
     * Returns immediately; creation happens later on the type's handler, and it is skipped if the
     * module is already cached.
     */
    public void requestService(ServiceType type) {
        (type.getThreadType() == ThreadType.MAIN_THREAD ? this.mainHandler : this.workHandler).sendMessage(createMessage(type, 2000));
    }
}
