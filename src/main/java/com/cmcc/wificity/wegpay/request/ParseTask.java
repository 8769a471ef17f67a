package com.cmcc.wificity.wegpay.request;

import android.os.AsyncTask;

/**
 * Runs the owner's parser in the background and delivers the result on the UI thread.
 */
final class ParseTask extends AsyncTask<String, Object, Object> {

    final BaseHttpRequest owner;

    ParseTask(BaseHttpRequest owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(String... params) {
        return owner.parse(params[0]);
    }

    @Override
    protected final void onCancelled() {
        // A request sent without a listener is told nothing.
        if (owner.listener != null) {
            owner.listener.onFinish();
        }
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object result) {
    	// result may be null; a request sent without a listener drops it.
    	if (owner.listener != null) {
    		owner.listener.onSuccess(result);
    	}

        super.onPostExecute(result);
    }
}
