// Stands in for: the obfuscated name under which RadioService reaches androidx.media's
// NotificationCompat.MediaStyle (served by androidx.media 1.7.0).
package n1

typealias c_2 = androidx.media.app.NotificationCompat.MediaStyle
