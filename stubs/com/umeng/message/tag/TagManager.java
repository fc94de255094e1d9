/*
 * Stand-in for the Umeng push SDK's tags (its server can't be reached here): the tags are kept per app,
 * for a registered device.
 */
package com.umeng.message.tag;

import android.content.SharedPreferences;

import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean success, List<String> tags);
    }

    private final PushAgent agent;
    private final SharedPreferences store;

    public TagManager(PushAgent agent, SharedPreferences store) {
        this.agent = agent;
        this.store = store;
    }

    public void addTags(TCallBack callBack, String... tags) {
        change(callBack, true, tags);
    }

    public void deleteTags(TCallBack callBack, String... tags) {
        change(callBack, false, tags);
    }

    public void getTags(final TagListCallBack callBack) {
        final boolean registered = agent.isRegistered();
        agent.answer(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(registered, registered ? new ArrayList<>(tags()) : null);
            }
        });
    }

    private Set<String> tags() {
        return new TreeSet<>(store.getStringSet("tags", new TreeSet<String>()));
    }

    private void change(final TCallBack callBack, boolean add, String... values) {
        final String error = !agent.isRegistered() ? "device not registered" : values.length == 0 ? "no tag given" : null;
        if (error == null) {
            Set<String> tags = tags();
            if (add) {
                tags.addAll(Arrays.asList(values));
            } else {
                tags.removeAll(Arrays.asList(values));
            }
            store.edit().putStringSet("tags", tags).apply();
        }
        agent.answer(new Runnable() {
            @Override
            public void run() {
                callBack.onMessage(error == null, new ITagManager.Result(error));
            }
        });
    }
}
