// Stand-in for a report sender's queue and the transport context it holds.
package sender

class TransportHolder(@JvmField val context: Any?)

class ReportQueue(@JvmField val transportHolder: TransportHolder)
