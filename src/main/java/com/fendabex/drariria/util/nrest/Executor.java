package com.fendabex.drariria.util.nrest;

import java.io.IOException;

/**
 * One prepared call of the server API. execute() runs it on the calling thread.
 */
public interface Executor<T> {
    Response<T> execute() throws IOException;
}
