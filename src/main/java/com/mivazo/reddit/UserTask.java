/*
 * Declares only the background step, which may throw IOException, leaving how it runs to
 * subclasses.
 */
package com.mivazo.reddit;

import java.io.IOException;

/** The base of ImageListActivity.LoadPhoto: only the work it does in the background. */
public abstract class UserTask<Params, Progress, Result> {

    public abstract Result doInBackground(Params... params) throws IOException;
}
