// Stand-in for the billing plugin's reply to Dart (obfuscated le.PurchaseApi): takes one result record.
package le

fun interface PurchaseApi {
    fun deliver(result: Any?)
}
