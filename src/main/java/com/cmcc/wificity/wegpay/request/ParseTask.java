package com.cmcc.wificity.wegpay.request;

import android.os.AsyncTask;

/**
 * Runs the owner's parser in the background and delivers the result on the UI thread.
 */
final class ParseTask extends AsyncTask<String, Object, Object> {

    final BaseHttpRequest owner;

    private ParseTask(BaseHttpRequest owner) {
        this.owner = owner;
    }

    /**
     * The byte parameter is unused and only distinguishes this constructor.
     */
    ParseTask(BaseHttpRequest owner, byte b) {
        this(owner);
    }

    @Override
    protected final Object doInBackground(String... params) {
        return owner.onFailure(params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Requires owner.listener to be set.
        owner.listener.onFinish();
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
    	// Requires owner.listener to be set; result may be null.
    	owner.listener.onSuccess(result);

        super.onPostExecute(result);
    }
}
