/*
 * Records the arguments of a PendingIntent.getActivity call so the pending intent can be built
 * later. The private constructor leaves the static getActivity factory as the only way to create
 * one. That factory sets method to "getActivity" and stores the given context, request code,
 * intent and flags.
 */
package oracle.cloud.mobile.fcmnotifications;

import android.content.Context;
import android.content.Intent;

public class PendingIntentToCreate {
  private String method;
  private Context context;
  private int requestCode;
  private Intent intent;
  private int flags;

  private PendingIntentToCreate() {

  }

  public static PendingIntentToCreate getActivity(Context context, int requestCode,
                                                  Intent intent, int flags) {
    PendingIntentToCreate answer = new PendingIntentToCreate();
    answer.method = "getActivity";
    answer.context = context;
    answer.requestCode = requestCode;
    answer.intent = intent;
    answer.flags = flags;
    return answer;
  }

  public String getMethod() {
    return method;
  }

  public Context getContext() {
    return context;
  }

  public int getRequestCode() {
    return requestCode;
  }

  public Intent getIntent() {
    return intent;
  }

  public int getFlags() {
    return flags;
  }
}
