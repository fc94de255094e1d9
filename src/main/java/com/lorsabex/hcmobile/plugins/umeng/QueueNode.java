package com.lorsabex.hcmobile.plugins.umeng;

/**
 * One element of QueueLinked.
 */
class QueueNode {
    Object data;
    QueueNode next;

    QueueNode(Object data) {
        this.data = data;
    }
}
