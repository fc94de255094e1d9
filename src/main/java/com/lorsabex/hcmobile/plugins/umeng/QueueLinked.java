/*
 * A first-in, first-out queue of arbitrary objects built as a singly linked list, where front is
 * the next item to remove and rear is the last item added.
 */
package com.lorsabex.hcmobile.plugins.umeng;

public class QueueLinked {
    QueueNode rear = null;
    QueueNode front = null;

    public void enqueue(Object data) {

        if (rear == null && front == null) {
            rear = new QueueNode(data);
            front = rear;
        } else {
            QueueNode node = new QueueNode(data);
            rear.next = node;
            rear = rear.next;
        }
    }

    public Object dequeue() {
        if (front == null) {
            return null;
        }

        // Removing the last node clears both ends, so the both-null test in enqueue still detects
        // an empty queue.
        if (front == rear && rear != null) {
            QueueNode temp = front;
            rear = null;
            front = null;
            return temp.data;

        } else {
            Object data = front.data;
            front = front.next;
            return data;
        }
    }
}
