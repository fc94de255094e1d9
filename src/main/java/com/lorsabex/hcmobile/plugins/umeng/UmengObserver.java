/*
 * Application-level observer that configures the push SDK at startup, registers vendor push
 * channels, and wraps the SDK's asynchronous callbacks as RxJava Singles for the Cordova plugin.
 * onCreate must run first: it rewrites the two broadcast filter strings, sets the static PushAgent
 * used by the tag and alias methods, and stores the instance that getInstance returns.
 * Notification clicks are turned into JSON text. That text is broadcast to the plugin at once, or
 * held in a QueueLinked until the plugin broadcasts that it is active. Tokens from registration
 * are saved in shared preferences and emitted through a PublishSubject so that askToken can wait
 * for them.
 */
package com.lorsabex.hcmobile.plugins.umeng;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.appplugin.ApplicationObserver;
import com.lorsabex.hcmobile.util.Util;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengObserver extends ApplicationObserver {
    /**
     * These are defaults only. onCreate replaces both with names built from the package name, and
     * the plugin reads those names when it registers and broadcasts.
     */
    public static String INTENTFILTER_PLUGIN = "com.lorsabex.hcmobile.UmengPush";
    public static String INTENTFILTER_APPLICATION = "com.lorsabex.hcmobile.UmengObserver";
    /**
     * Static and assigned in initUPush. The tag and alias methods depend on it, so calling them
     * before onCreate fails.
     */
    public static PushAgent mPushAgent;
    private String umengAndroidKey, umengAndroidSecret;
    /**
     * Hot subject: a subscriber sees only tokens emitted after it subscribes, so earlier tokens
     * are read back from shared preferences instead.
     */
    private PublishSubject<String> subject = PublishSubject.create();
    private MyBroadcastReceiver receiver = null;
    /**
     * Set only from the isActive extra of broadcasts on INTENTFILTER_APPLICATION; it decides
     * whether a clicked notification is broadcast or queued.
     */
    private boolean isActive = false;
    /**
     * Holds click payload strings while isActive is false; they are drained in arrival order when
     * the plugin becomes active.
     */
    private QueueLinked queueLinked = null;

    private static UmengObserver mObserver;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static UmengObserver getInstance() {
        return mObserver;
    }

    @Override
    public void onCreate() {

        // For package name pkg the filters become pkg.UmengPush and pkg.UmengObserver, so each app
        // package gets its own action names.
        INTENTFILTER_PLUGIN = getApplicationContext().getPackageName() + ".UmengPush";
        INTENTFILTER_APPLICATION = getApplicationContext().getPackageName() + ".UmengObserver";

        // The key, secret and channel come from the value attribute of the Cordova config tags; an
        // empty channel falls back to a fixed default.
        umengAndroidKey = Util.getCordovaConfigTag("umengAndroidKey", "value");
        umengAndroidSecret = Util.getCordovaConfigTag("umengAndroidSecret", "value");
        UMConfigure.setLogEnabled(true);
        String android_canal = Util.getCordovaConfigTag("android_canal", "value");
        if (TextUtils.isEmpty(android_canal)) {
            android_canal = "yd";
        }
        // This SDK initialization comes before initUPush, which gets the PushAgent and registers
        // it.
        UMConfigure.init(this.getApplicationContext(), umengAndroidKey, android_canal, 1, umengAndroidSecret);

        initUPush();

        // Registered on the application context, so it stays registered for the life of the
        // process and hears the plugin's isActive broadcasts.
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
            this.getApplicationContext().registerReceiver(receiver, new IntentFilter(INTENTFILTER_APPLICATION));
        }

        if (queueLinked == null) {
            queueLinked = new QueueLinked();
        }

        // Stored only after the receiver and queue have been created, so an instance obtained
        // through getInstance already has its queue.
        mObserver = this;

        //华为推送
        HuaWeiRegister.register(this.getApplicationContext());
        //小米推送
        String xiaomiAppId = Util.getCordovaConfigTag("umeng_key_xiaomi_id", "value");
        String xiaomiAppKey = Util.getCordovaConfigTag("umeng_key_xiaomi_key", "value");

        // One leading underscore is stripped from each value, so a config value of _abc becomes
        // abc. MiPushRegistar is called only when both values are non-empty after stripping.
        if (!TextUtils.isEmpty(xiaomiAppId)) {
            if (xiaomiAppId.startsWith("_")) {
                xiaomiAppId = xiaomiAppId.substring("_".length());
            }
        }

        if (!TextUtils.isEmpty(xiaomiAppKey)) {
            if (xiaomiAppKey.startsWith("_")) {
                xiaomiAppKey = xiaomiAppKey.substring("_".length());
            }
        }
        if (!TextUtils.isEmpty(xiaomiAppId) && !TextUtils.isEmpty(xiaomiAppKey)) {
            MiPushRegistar.register(this.getApplicationContext(), xiaomiAppId, xiaomiAppKey);
        }

        // OppoRegister is called only when both its key and its secret are configured.
        String key = Util.getCordovaConfigTag("umeng_key_opp_app_key", "value");
        String secret = Util.getCordovaConfigTag("umeng_key_opp_app_secret", "value");
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret)) {
            OppoRegister.register(getApplicationContext(), key, secret);
        }
    }

    /**
     * Resolves with the first token available: the saved one, else the SDK's current registration
     * id, else the next token the register callback emits. If none arrives within three seconds
     * the Single fails with a timeout.
     */
    public Single<String> askToken() {
        Maybe<String> source = Maybe.create(new MaybeOnSubscribe<String>() {
            @Override
            public void subscribe(MaybeEmitter<String> emitter) throws Exception {
                SharedPreferences pres = getApplicationContext().getSharedPreferences("umen_location_file", Context.MODE_PRIVATE);
                String token = pres.getString("umen_token", "");
                // An empty saved token, such as before registration has ever succeeded, falls back
                // to asking the SDK directly.
                if (token.length() == 0) {
                    token = PushAgent.getInstance(getApplicationContext()).getRegistrationId();
                }

                if (!TextUtils.isEmpty(token)) {
                    emitter.onSuccess(token);
                } else {
                    // Completing empty does not end the merged stream, because the subject does
                    // not complete here, so the wait for a registration token goes on until the
                    // timeout.
                    emitter.onComplete();
                }
            }
        });

        // firstElement takes whichever source emits first and disposes the merge, so a later token
        // does not produce a second result.
        return subject
                .mergeWith(source)
                .firstElement()
                .toSingle()
                .timeout(3, TimeUnit.SECONDS);
    }

    /**
     * args[0] must be a JSON array of tag strings. A JSONException while reading it is thrown
     * inside subscribe and reaches the subscriber as an error.
     */
    public Single<String> addTags(final JSONArray args) throws JSONException {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                // An empty args fails with a missing-argument error before the SDK is called.
                if (args.length() <= 0) {
                    emitter.onError(new Throwable("缺少参数"));
                    return;
                }

                JSONArray tags = args.getJSONArray(0);
                String[] value = new String[tags.length()];
                for (int i = 0; i < tags.length(); i++) {
                    value[i] = tags.getString(i);
                }

                // The callback signals success with an empty string; on failure, result.errors
                // becomes the Throwable message.
                mPushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {
                        if (b) {
                            emitter.onSuccess("");
                        } else {
                            Throwable e = new Throwable(result.errors);
                            emitter.onError(e);
                        }
                    }
                }, value);
            }
        });
    }

    /**
     * Mirrors addTags but passes the same String array to deleteTags.
     */
    public Single<String> deleteTags(final JSONArray args) throws JSONException {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                if (args.length() <= 0) {
                    emitter.onError(new Throwable("缺少参数"));
                    return;
                }

                JSONArray tags = args.getJSONArray(0);
                String[] value = new String[tags.length()];
                for (int i = 0; i < tags.length(); i++) {
                    value[i] = tags.getString(i);
                }

                mPushAgent.getTagManager().deleteTags(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean b, ITagManager.Result result) {
                        if (b) {
                            emitter.onSuccess("");
                        } else {
                            Throwable e = new Throwable(result.errors);
                            emitter.onError(e);
                        }
                    }
                }, value);
            }
        });
    }

    public Single<JSONArray> getTags() throws JSONException {
        return Single.create(new SingleOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(final SingleEmitter<JSONArray> emitter) throws Exception {

                // On success the callback's list is copied into a JSONArray in the same order; on
                // failure the error is a Throwable with no message.
                mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
                    @Override
                    public void onMessage(boolean b, List<String> list) {
                        if (b) {

                            JSONArray result = new JSONArray();
                            for (String tag : list) {
                                result.put(tag);
                            }
                            emitter.onSuccess(result);

                        } else {
                            Throwable e = new Throwable();
                            emitter.onError(e);
                        }
                    }
                });
            }
        });
    }

    public Single<String> addAlias(final JSONArray args) throws JSONException {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                if (args == null) return;
                if (args.length() <= 0) {
                    emitter.onError(new Throwable("缺少参数"));
                    return;
                }

                // args[0] must be an object holding both alias and alias_type, for example
                // {"alias":"u1","alias_type":"user"}; if either key is missing, the error names
                // them.
                JSONObject param = args.getJSONObject(0);
                if (param.has("alias") && param.has("alias_type")) {

                    // The SDK's message string is emitted on success and becomes the error message
                    // on failure.
                    mPushAgent.addAlias(param.getString("alias"), param.getString("alias_type"), new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            if (b) {
                                emitter.onSuccess(s);
                            } else {
                                emitter.onError(new Throwable(s));
                            }
                        }
                    });
                } else {
                    emitter.onError(new Throwable("缺少 alias 或 alias_type"));
                }
            }
        });
    }

    /**
     * Uses the same argument rules and result mapping as addAlias, calling setAlias on the
     * PushAgent.
     */
    public Single<String> setAlias(final JSONArray args) throws JSONException {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                if (args == null) return;
                if (args.length() <= 0) {
                    emitter.onError(new Throwable("缺少参数"));
                    return;
                }

                JSONObject param = args.getJSONObject(0);
                if (param.has("alias") && param.has("alias_type")) {

                    mPushAgent.setAlias(param.getString("alias"), param.getString("alias_type"), new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            if (b) {
                                emitter.onSuccess(s);
                            } else {
                                emitter.onError(new Throwable(s));
                            }
                        }
                    });
                } else {
                    emitter.onError(new Throwable("缺少 alias 或 alias_type"));
                }
            }
        });
    }

    /**
     * Uses the same argument rules and result mapping as addAlias, removing the alias through
     * deleteAlias.
     */
    public Single<String> deleteAlias(final JSONArray args) throws JSONException {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(final SingleEmitter<String> emitter) throws Exception {
                if (args == null) return;
                if (args.length() <= 0) {
                    emitter.onError(new Throwable("缺少参数"));
                    return;
                }

                JSONObject param = args.getJSONObject(0);
                if (param.has("alias") && param.has("alias_type")) {

                    mPushAgent.deleteAlias(param.getString("alias"), param.getString("alias_type"), new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            if (b) {
                                emitter.onSuccess(s);
                            } else {
                                emitter.onError(new Throwable(s));
                            }
                        }
                    });
                } else {
                    emitter.onError(new Throwable("缺少 alias 或 alias_type"));
                }
            }
        });
    }

    /**
     * Configures the shared PushAgent and installs the message and click handlers, then calls
     * register last.
     */
    private void initUPush() {

        mPushAgent = PushAgent.getInstance(getApplicationContext());
        //设置资源包名
        mPushAgent.setResourcePackageName(getApplicationContext().getPackageName());
        //设置前台展示通知
        mPushAgent.setNotificationOnForeground(true);
        //设置通知栏显示最多通知数量
        mPushAgent.setDisplayNotificationNumber(10);
        //设置通知发出的声音
        mPushAgent.setNotificationPlaySound(1);

        // When a notification arrives, the default handling runs and then the launcher badge is
        // updated through BadgeUtils.countNotification. Custom messages are only logged.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 通知的回调方法（通知送达时会回调）
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                super.dealWithNotificationMessage(context, uMessage);
                Log.d("pushdev", "umeng message dealWithNotificationMessage: " + uMessage.getRaw());

                //处理桌面红点

                BadgeUtils.countNotification(HcmobileApp.getApplication());
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Log.d("pushdev", "umeng message dealWithCustomMessage: " + msg.getRaw());
            }
            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage uMessage) {
                // Only logs the raw message and returns the SDK's default notification unchanged.
                Log.d("pushdev", "umeng message getNotification: " + uMessage.getRaw());
                return super.getNotification(context, uMessage);
            }
        };

        mPushAgent.setMessageHandler(messageHandler);

        /**
         * 通知点击行为的回调
         */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                // The default launch behavior runs first; only after that is the payload handed to
                // the plugin.
                super.launchApp(context, uMessage);

                Log.d("pushdev", "umeng message launchApp: " + uMessage);

                // For title T, text X and extra {id:7}, the resulting text is
                // {"title":"T","body":"X","id":"7"}. An extra key named title or body overwrites
                // the earlier value, and entries with an empty key or value are skipped.
                JSONObject pushData = new JSONObject();
                try {

                    if (!TextUtils.isEmpty(uMessage.title)) {
                        pushData.put("title", uMessage.title);
                    }

                    if (!TextUtils.isEmpty(uMessage.text)) {
                        pushData.put("body", uMessage.text);
                    }

                    Map<String, String> extra = uMessage.extra;
                    if (extra != null) {
                        for (Map.Entry<String, String> item : extra.entrySet()) {
                            String key = item.getKey();
                            String val = item.getValue();
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val)) {
                                pushData.put(key, val);
                            }
                        }
                    }
                } catch (Exception e) {
                    // If filling the JSON fails, the fields added so far are kept, and that
                    // partial payload is still delivered.
                    e.printStackTrace();
                }

                // When the plugin has no listener, the JSON text is queued so it can be replayed
                // once addPushListener signals isActive true.
                if (isActive) {
                    Intent intent = new Intent(INTENTFILTER_PLUGIN);
                    intent.setPackage(getApplicationContext().getPackageName());
                    intent.putExtra("UMessage", pushData.toString());
                    getApplicationContext().sendBroadcast(intent);
                } else {
                    queueLinked.enqueue(pushData.toString());
                }
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                super.dealWithCustomAction(context, uMessage);
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);

        // On success the token is saved for askToken's next read and emitted to any subscriber
        // that is waiting; a failure is only logged.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken
                Log.e("pushdev", "umeng token success: " + deviceToken);
                SharedPreferences pres = getApplicationContext().getSharedPreferences("umen_location_file", Context.MODE_PRIVATE);
                pres.edit().putString("umen_token", deviceToken).apply();
                subject.onNext(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("pushdev", "umeng token failure: " + s + "   " + s1);
            }
        });
    }

    /**
     * Receives the plugin's isActive broadcasts. On true it drains the queue, rebroadcasting each
     * saved payload to the plugin in arrival order.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isActive = intent.getBooleanExtra("isActive", false);

            if (isActive) {
                // One Intent is reused for every payload; each putExtra replaces the previous
                // UMessage before the next sendBroadcast.
                Intent intent1 = new Intent(INTENTFILTER_PLUGIN);
                intent1.setPackage(getApplicationContext().getPackageName());
                String message = null;

                // The loop stops at the first null, which dequeue returns once the queue is empty.
                do {
                    message = (String) queueLinked.dequeue();
                    if (message != null) {
                        intent1.putExtra("UMessage", message);
                        getApplicationContext().sendBroadcast(intent1);
                    }
                } while (message != null);
            }
        }
    }
}
