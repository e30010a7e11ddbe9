package com.meizu.pay.wxh5_sdk_wrapper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

/**
 * Carries the caller's answer channel to the pay page through its intent: a result or an error
 * with a code and message.
 */
public class MzThirdPartyPayResponse implements Parcelable {

  public static final int RESULT_OK = 0;
  public static final int RESULT_ERROR = 1;

  private final ResultReceiver receiver;

  public MzThirdPartyPayResponse(Handler handler, final Listener listener) {
    receiver = new ResultReceiver(handler) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle data) {
        if (resultCode == RESULT_OK) {
          listener.onResult(data);
        } else {
          listener.onError(data.getInt("code"), data.getString("message"));
        }
      }
    };
  }

  private MzThirdPartyPayResponse(Parcel in) {
    receiver = ResultReceiver.CREATOR.createFromParcel(in);
  }

  public void onResult(Bundle result) {
    receiver.send(RESULT_OK, result);
  }

  public void onError(int code, String message) {
    Bundle data = new Bundle();
    data.putInt("code", code);
    data.putString("message", message);
    receiver.send(RESULT_ERROR, data);
  }

  public interface Listener {
    void onResult(Bundle result);

    void onError(int code, String message);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    receiver.writeToParcel(dest, flags);
  }

  public static final Creator<MzThirdPartyPayResponse> CREATOR = new Creator<MzThirdPartyPayResponse>() {
    @Override
    public MzThirdPartyPayResponse createFromParcel(Parcel in) {
      return new MzThirdPartyPayResponse(in);
    }

    @Override
    public MzThirdPartyPayResponse[] newArray(int size) {
      return new MzThirdPartyPayResponse[size];
    }
  };
}
