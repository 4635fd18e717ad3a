// Stand-in for the billing plugin's records sent to Dart (obfuscated package ve): the result header
// and the requests carrying it, and one purchase.
package ve

class ResultHeader(@JvmField val responseCode: Long, @JvmField val debugMessage: String)

class TokenRequest {
    var header: ResultHeader? = null
    var token: String? = null
}

class DisconnectRequest {
    var header: ResultHeader? = null
    var details: String? = null
}

class PurchaseRecord {
    var quantity: Long = 0
    var purchaseTime: Long = 0
    var developerPayload: String? = null
    var originalJson: String? = null
    var purchaseToken: String? = null
    var signature: String? = null
    var products: List<String> = emptyList()
}

class PurchaseHistoryRequest {
    var header: ResultHeader? = null
    var purchases: List<PurchaseRecord> = emptyList()
}

class PurchasesRequest {
    var header: ResultHeader? = null
    var purchases: List<PurchaseRecord> = emptyList()
}
