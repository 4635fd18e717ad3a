// b0.c_2 is androidx.core's ServiceCompat (starting a service in the foreground with a type).
// Stands in for: the obfuscated name under which RadioService reaches androidx.core's
// NotificationCompat.Builder (served by androidx.core 1.13.1).
package b0



typealias c_2 = androidx.core.app.ServiceCompat

typealias m_2 = androidx.core.app.NotificationCompat.Builder
