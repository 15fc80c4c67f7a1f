package storage;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * A first-in first-out queue of objects kept in a QueueFile (tape2's ObjectQueue).
 */
public class ObjectQueue<T> implements Closeable {

    private final com.squareup.tape2.ObjectQueue<T> queue;

    private ObjectQueue(com.squareup.tape2.ObjectQueue<T> queue) {
        this.queue = queue;
    }

    public static <T> ObjectQueue<T> create(QueueFile queueFile, TypeSpec<T> typeSpec) {
        return new ObjectQueue<T>(com.squareup.tape2.ObjectQueue.create(queueFile.file, typeSpec));
    }

    public int size() {
        return queue.size();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public void add(T item) throws IOException {
        queue.add(item);
    }

    /**
     * Removes the oldest item.
     */
    public void removeHead() throws IOException {
        queue.remove();
    }

    /**
     * The oldest items, at most max of them, oldest first; they stay in the queue.
     */
    public List<T> peekItems(int max) throws IOException {
        return queue.peek(max);
    }

    /**
     * Removes the n oldest items.
     */
    public void removeItems(int n) throws IOException {
        queue.remove(n);
    }

    public List<T> asList() throws IOException {
        return queue.asList();
    }

    @Override
    public void close() throws IOException {
        queue.close();
    }
}
