package storage;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * A file of byte records kept in order (tape2's QueueFile), opened through QueueFileBuilder.
 */
public class QueueFile implements Closeable {

    final com.squareup.tape2.QueueFile file;

    private QueueFile(com.squareup.tape2.QueueFile file) {
        this.file = file;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    public static class QueueFileBuilder {
        private final File file;

        public QueueFileBuilder(File file) {
            this.file = file;
        }

        /**
         * Opens the file, creating it when missing; existing records are kept.
         */
        public QueueFile build() throws IOException {
            return new QueueFile(new com.squareup.tape2.QueueFile.Builder(file).build());
        }
    }
}
