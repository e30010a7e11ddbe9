package com.netease.yq.common.adsdk.model

import android.os.Parcelable

/**
 * The parameters a Flutter ad page is opened with, carried in its intent.
 */
interface IRouteParams : Parcelable
