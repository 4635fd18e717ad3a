// Stand-in for the billing plugin's converters (obfuscated j9.ArgsConverter): a billing result into
// the header record, billing purchases into purchase records.
package j9

import com.android.billingclient.api.PurchaseHistoryRecord
import h6.MethodCallArgs
import ve.PurchaseRecord
import ve.ResultHeader

object ArgsConverter {
    @JvmStatic
    fun toHeader(g: MethodCallArgs?): ResultHeader = ResultHeader(g!!.responseCode.toLong(), g.debugMessage)

    // Each element is a purchase record as the billing library hands it (its JSON and signature).
    @JvmStatic
    fun toPurchases(list: List<*>?): List<PurchaseRecord>? = list?.map { toPurchase(it as PurchaseHistoryRecord) }

    private fun toPurchase(record: PurchaseHistoryRecord): PurchaseRecord {
        val json = record.c
        val purchase = PurchaseRecord()
        purchase.quantity = json.optInt("quantity", 1).toLong()
        purchase.purchaseTime = json.optLong("purchaseTime")
        purchase.developerPayload = json.optString("developerPayload")
        purchase.originalJson = record.a
        purchase.purchaseToken = json.optString("token", json.optString("purchaseToken"))
        purchase.signature = record.b
        val ids = json.optJSONArray("productIds")
        purchase.products = when {
            ids != null -> List(ids.length()) { ids.optString(it) }
            json.has("productId") -> listOf(json.optString("productId"))
            else -> emptyList()
        }
        return purchase
    }
}
