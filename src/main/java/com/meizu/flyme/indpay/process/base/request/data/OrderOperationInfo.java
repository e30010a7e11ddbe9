/*
 * Carries a list of labels and a description that can be passed through a Parcel. The constructor
 * reads fields in the same order that writeToParcel writes them.
 */
package com.meizu.flyme.indpay.process.base.request.data;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.Keep;

import java.util.List;

/**
 * 支付信息
 */
@Keep
public class OrderOperationInfo implements Parcelable {

  // 支付相关信息
  public List<String> labels;
  public String desc;

  /**
   * Reads labels and then desc. This must match the write order in writeToParcel, or the values
   * land in the wrong fields.
   */
  protected OrderOperationInfo(Parcel in) {
    labels = in.createStringArrayList();
    desc = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeStringList(labels);
    dest.writeString(desc);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<OrderOperationInfo> CREATOR = new Creator<OrderOperationInfo>() {
    @Override
    public OrderOperationInfo createFromParcel(Parcel in) {
      return new OrderOperationInfo(in);
    }

    @Override
    public OrderOperationInfo[] newArray(int size) {
      return new OrderOperationInfo[size];
    }
  };
}
