// Stand-in for the finished result of a call to Google's services: a value or its failure.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (mException == null) {
            return mResult;
        }
        if (exceptionType.isInstance(mException)) {
            throw exceptionType.cast(mException);
        }
        throw new IllegalStateException(mException);
    }
}
