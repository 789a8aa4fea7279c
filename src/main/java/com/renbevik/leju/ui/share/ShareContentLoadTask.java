/*
 * Runs one load-more cycle for ShareContentActivity. onPreExecute marks the activity as refreshing
 * and swaps the footer's normal layout for its progress layout. onPostExecute runs back on the UI
 * thread after the background wait. This class does not clear isRefreshing or restore the footer.
 */
package com.renbevik.leju.ui.share;

import android.os.AsyncTask;
import android.view.View;

 /**
  * Shows the footer progress, waits about half a second off the UI thread, then calls
  * loadMoreComments.
  */
 final class ShareContentLoadTask extends AsyncTask
 {
 
     private ShareContentActivity activity;
 
     ShareContentLoadTask(ShareContentActivity shareContentActivity)
     {
         activity = shareContentActivity;
     }
 
     /* (non-Javadoc)
      * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
      */
     @Override
     protected final Object doInBackground(Object obj[])
     {
         try
         {
             // An interrupt only ends the wait early; the result is null either way.
             Thread.sleep(500L);
         }
         catch (InterruptedException interruptedexception) { }
         return null;
     }
 
     /* (non-Javadoc)
      * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
      */
     @Override
     protected final void onPostExecute(Object obj)
     {
         activity.loadMoreComments();
         super.onPostExecute(obj);
     }
 
     /* (non-Javadoc)
      * @see android.os.AsyncTask#onPreExecute()
      */
     @Override
     protected final void onPreExecute()
     {
         // This flag is set before the background step starts, and ShareContentLoadClickListener
         // checks it to ignore further clicks.
         activity.isRefreshing = true;
         activity.footerNormalLayout.setVisibility(View.GONE);
         activity.footerProgressLayout.setVisibility(View.VISIBLE);
         super.onPreExecute();
     }
 }
