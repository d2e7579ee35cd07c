// Stand-in for the Getui push SDK (not available here): registering the intent service answers it with a
// client id made from the package name; a test delivers messages with deliverMessage.
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> serviceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
    }

    public void registerPushIntentService(final Context context, Class<? extends GTIntentService> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        final String clientId = UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service().onReceiveClientId(context, clientId);
            }
        });
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }

    /** For tests: a push message arriving for the registered intent service. */
    public void deliverMessage(String taskId, String messageId, byte[] payload) {
        service().onReceiveMessageData(context, new GTTransmitMessage(taskId, messageId, payload));
    }

    private GTIntentService service() {
        try {
            // Each callback gets a new instance made by reflection, not a started Service as with
            // the real SDK: onCreate never runs and the instance has no context of its own.
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
