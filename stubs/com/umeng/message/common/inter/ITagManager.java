/*
 * Stand-in for the Umeng push SDK (its server can't be reached here).
 */
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        /** Why the call failed, or null. */
        public String errors;

        public Result(String errors) {
            this.errors = errors;
        }
    }
}
