// Stand-in for the billing library's purchase history record: a plain record of what the store
// returned, a = its original JSON, b = its signature, c = the JSON parsed. It answers nothing by
// itself; no purchase exists unless a caller builds one.
package com.android.billingclient.api

import org.json.JSONObject

class PurchaseHistoryRecord(@JvmField val a: String?, @JvmField val b: String?) {
    @JvmField
    val c: JSONObject = JSONObject(a ?: "{}")
}
