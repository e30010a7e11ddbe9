/*
 * Carries one purchase order that can be passed between Android components as a Parcelable and
 * flattened into string pairs. Construction rejects a non-empty productName or productBody that
 * contains whitespace. Because the Parcel constructor delegates to the primary one, that check
 * also runs when unparceling. writeToParcel and the Parcel constructor must keep the same field
 * order and types.
 */
package com.meizu.mstore.sdk.pay

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import android.text.TextUtils
import com.meizu.mstore.sdk.util.text.WhitespaceValidator
import kotlin.jvm.JvmField

/**
 * 支付信息对象
 */
@Keep
data class PayInfo(
    val createTime: Long,
    val tradeNo: String,
    val productId: String,
    val productName: String,
    val productBody: String,
    val productUnit: String,
    val buyAmount: Int,
    val perPrice: Double,
    val totalFee: Double,
    val attach: String? = ""
) : Parcelable {

    init {
        // check space
        if (!TextUtils.isEmpty(productName) && WhitespaceValidator.containsWhitespace(productName)) {
            throw IllegalArgumentException("productName MUST NOT contain white space")
        }
        if (!TextUtils.isEmpty(productBody) && WhitespaceValidator.containsWhitespace(productBody)) {
            throw IllegalArgumentException("productBody MUST NOT contain white space")
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them; the !! makes a null in any of the five
     * required strings throw, while attach may come back null.
     */
    constructor(parcel: Parcel) : this(
        createTime = parcel.readLong(),
        tradeNo = parcel.readString()!!,
        productId = parcel.readString()!!,
        productName = parcel.readString()!!,
        productBody = parcel.readString()!!,
        productUnit = parcel.readString()!!,
        buyAmount = parcel.readInt(),
        perPrice = parcel.readDouble(),
        totalFee = parcel.readDouble(),
        attach = parcel.readString()
    )


    /**
     * 把该对象转成map
     */
    fun toMap(): MutableMap<String, String> {
        // Numbers use Kotlin toString, so a perPrice of 10.0 becomes "10.0".
        return mutableMapOf(
            "createTime" to createTime.toString(),
            "tradeNo" to tradeNo,
            "productId" to productId,
            "productName" to productName,
            "productBody" to productBody,
            "productUnit" to productUnit,
            "buyAmount" to buyAmount.toString(),
            "perPrice" to perPrice.toString(),
            "totalFee" to totalFee.toString()
        ).also {
            // attach is added only when it is non-null and non-empty, so the default gives nine
            // entries and attach "x" gives ten.
            attach?.let { attach ->
                if (!TextUtils.isEmpty(attach)) {
                    it["attach"] = attach
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(createTime)
        parcel.writeString(tradeNo)
        parcel.writeString(productId)
        parcel.writeString(productName)
        parcel.writeString(productBody)
        parcel.writeString(productUnit)
        parcel.writeInt(buyAmount)
        parcel.writeDouble(perPrice)
        parcel.writeDouble(totalFee)
        parcel.writeString(attach)
    }

    class ParcelCreator : Parcelable.Creator<PayInfo> {
        override fun createFromParcel(parcel: Parcel): PayInfo {
            return PayInfo(parcel)
        }

        override fun newArray(size: Int): Array<PayInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

}
