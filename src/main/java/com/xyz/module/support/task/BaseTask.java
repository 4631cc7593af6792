/*
 * Base AsyncTask taking String arguments, reporting no progress and returning a SparseArray of
 * results keyed by int.
 */
package com.xyz.module.support.task;

import android.os.AsyncTask;
import android.util.SparseArray;

public abstract class BaseTask extends AsyncTask<String, Void, SparseArray<Object>>{
}
