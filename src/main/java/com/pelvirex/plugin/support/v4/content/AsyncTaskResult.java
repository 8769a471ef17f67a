/*
 * Pairs a task with its data array so both travel together as a message payload to
 * InternalHandler.
 */
package com.pelvirex.plugin.support.v4.content;

final class AsyncTaskResult<Data> {
    ModernAsyncTask task;
    Data[] data;
}
