/*
 * Callback interface that receives one boolean when an asynchronous task completes.
 */
package com.telvavan.dnc.common;

public interface OnAsyncTaskCompletedListener {
  void TaskCompleted(boolean returnVal);

}
