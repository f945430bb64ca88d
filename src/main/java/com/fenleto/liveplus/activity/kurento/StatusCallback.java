/*
 * Sends a participants-page response on to the viewer activity's handleViewersResponse, but only
 * when its "status" reads "true", ignoring case. Null or empty bodies are dropped, parse errors
 * are printed, and failed requests show a retry toast.
 */
package com.fenleto.liveplus.activity.kurento;

import app.net.callback.ApiCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.R;

import org.json.JSONObject;

public class StatusCallback implements ApiCallback {

  public final KurentoViewerActivity activity;

  public StatusCallback(KurentoViewerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(String json) {

    if(json == null || json.equals("")) {
      return ;
    }
    try {
      JSONObject jsonObj = new JSONObject(json);
      String status = jsonObj.getString("status");
      // handleViewersResponse parses the body again and checks status once more before paging.
      if (status.equalsIgnoreCase("true")) { activity.handleViewersResponse(json);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
}

  @Override
  public void onError(Exception e) {
    AppUtils.showToast(R.string.str_toast_please_try_again);
  }

  @Override
  public void onLoading(boolean isLoading) {

  }
}
