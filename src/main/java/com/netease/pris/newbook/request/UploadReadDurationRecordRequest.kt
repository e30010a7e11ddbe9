/*
 * Uploads the stored read-duration records of one account and deletes them locally once the server
 * accepts them. The request converter loads the account's records, decrypts each with the key from
 * PrefConfig.getBookCommentCount(), gathers the parsed JSON objects into one array, encrypts it
 * with the app key and sends it. The response converter then deletes by record id. Both converters
 * share the records and accountName fields, so the ids removed are those loaded by the same call.
 */
package com.netease.pris.newbook.request

import android.text.TextUtils
import com.netease.activity.util.ContextUtil
import com.netease.config.PrefConfig
import com.netease.library.net.BaseConfig
import com.netease.library.net.base.BaseData
import com.netease.library.net.service.protocol.IProtocolService
import com.netease.library.net.service.protocol.JsonService
import com.netease.library.util.AesUtil
import com.netease.netparse.entity.ResponseEntity
import com.netease.network.base.PostBaseRequest
import com.netease.network.model.ConvertException
import com.netease.network.model.ICallBack
import com.netease.network.model.IConverter
import com.netease.network.model.ResponseError
import com.netease.pris.database.ManagerReadDurationRecord
import com.netease.pris.newbook.entity.ReadDurationRecord
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UploadReadDurationRecordRequest : PostBaseRequest<String>() {
    /**
     * Filled by the request converter and read by the response converter to collect the ids to
     * delete.
     */
    private var records: List<ReadDurationRecord>? = null
    private var accountName: String? = null
    protected val protocolService: IProtocolService = JsonService.getInstance().service

    fun uploadReadDurationRecords(accountName: String) {
        this.accountName = accountName
        request(accountName, object: IConverter<String, Observable<out ResponseEntity>> {
            override fun convert(s: String?): Observable<BaseData> {
                val key = BaseConfig.getAppKey()
                // A missing app key aborts the request through a ConvertException before any
                // database read.
                if (TextUtils.isEmpty(key)) {
                    throw ConvertException.of("")
                }
                records = ManagerReadDurationRecord.queryReadDurationRecords(
                    ContextUtil.getContext(), s!!)
                // A null or empty result also aborts rather than sending an empty report.
                return if (records == null || records!!.size == 0) {
                    throw ConvertException.of("")
                } else {
                    // Stored records are decrypted locally, then the whole batch is encrypted with the app key
                    val jsonArray = JSONArray()
                    val countKey = PrefConfig.getBookCommentCount()
                    for (record in records!!) {
                        var data : String? = null
                        // Without a local key every record is skipped, which leaves the array
                        // empty and aborts below.
                        if (countKey != null) {
                            try {
                                data = AesUtil.decrypt(record.content, countKey)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // A record that fails to decrypt or is not valid JSON is skipped, so
                            // one bad row does not stop the rest.
                            if (data != null) {
                                try {
                                    jsonArray.put(JSONObject(data))
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    if (jsonArray.length() == 0) {
                        throw ConvertException.of("")
                    }
                    var postStr = jsonArray.toString()
                    try {
                        // An encryption failure is rethrown as a ConvertException, so no plain
                        // JSON is sent.
                        postStr = AesUtil.encrypt(postStr, key)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw ConvertException.of("")
                    }

                    return protocolService.reportReadDuration(postStr!!)
                }
            }
        })
        setResponseConverter(object: IConverter<ResponseEntity, String> {
            override fun convert(responseEntity: ResponseEntity): String {
                // Uploaded records are removed from the local database on success
                if (responseEntity.code == 0) {
                    val ids = IntArray(records!!.size)
                    var i = 0
                    for (record in records!!) {
                        ids[i++] = record.recordId
                    }
                    ManagerReadDurationRecord.deleteReadDurationRecords(
                        ContextUtil.getContext(),
                        accountName!!,
                        ids
                    )
                }
                return ""
            }
        }).enqueue(object: ICallBack<String, ResponseError> {
            override fun onSuccess(data: String) {
            }

            override fun onError(error: ResponseError) {
            }
        })
    }
}
