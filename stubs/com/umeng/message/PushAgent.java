/*
 * Stand-in for the Umeng push client (its server can't be reached here). It does on the device what
 * a push client does: registration, with the app key and secret given to UMConfigure.init and a
 * network connection, gives a device token; tags and aliases are kept per app; and deliver() and
 * click() play the push server and the user: a message arrives, or its notification is tapped, and
 * the handlers run.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TagManager tagManager;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private String registrationId = "";
    private String resourcePackageName;
    private boolean notificationOnForeground = true;
    private int displayNotificationNumber;
    private int notificationPlaySound;

    private PushAgent(Context context) {
        this.context = context;
        store = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        tagManager = new TagManager(this, store);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public boolean isRegistered() {
        return !registrationId.isEmpty();
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Answers come back later, on the main thread, as from the server. */
    public void answer(Runnable answer) {
        main.post(answer);
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setNotificationOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public void setNotificationPlaySound(int mode) {
        notificationPlaySound = mode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Registers the device after a server round trip of half a second. */
    public void register(final IUmengRegisterCallback callback) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (UMConfigure.credentials() == null) {
                    callback.onFailure("-1", "app key or push secret missing");
                } else if (network.getActiveNetworkInfo() == null || !network.getActiveNetworkInfo().isConnected()) {
                    callback.onFailure("-2", "network unavailable");
                } else {
                    String token = store.getString("device_token", null);
                    if (token == null) {
                        token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 44);
                        store.edit().putString("device_token", token).apply();
                    }
                    registrationId = token;
                    callback.onSuccess(token);
                }
            }
        }, 500);
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        alias(alias, type, callBack, 0);
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        alias(alias, type, callBack, 1);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        alias(alias, type, callBack, 2);
    }

    /** change 0 adds the alias to its type, 1 makes it the type's only alias, 2 removes it. */
    private void alias(final String alias, String type, final UTrack.ICallBack callBack, int change) {
        Set<String> aliases = new HashSet<>(store.getStringSet("alias_" + type, new HashSet<String>()));
        String error = null;
        if (!isRegistered()) {
            error = "device not registered";
        } else if (alias.isEmpty() || type.isEmpty()) {
            error = "alias and alias_type are required";
        } else if (change == 2 && !aliases.remove(alias)) {
            error = "alias not found: " + alias;
        } else if (change < 2) {
            if (change == 1) {
                aliases.clear();
            }
            aliases.add(alias);
        }
        if (error == null) {
            store.edit().putStringSet("alias_" + type, aliases).apply();
        }
        final String message = error;
        answer(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(message == null, message == null ? alias : message);
            }
        });
    }

    /** Plays the push server: the message arrives at this device. */
    public void deliver(final UMessage message) {
        answer(new Runnable() {
            @Override
            public void run() {
                messageHandler.dealWithNotificationMessage(context, message);
            }
        });
    }

    /** Plays the user: the message's notification is tapped. */
    public void click(final UMessage message) {
        answer(new Runnable() {
            @Override
            public void run() {
                clickHandler.launchApp(context, message);
            }
        });
    }
}
