// Stands in for an ads value that is written out as its JSON object zzd.
package com.google.android.gms.internal.ads

import org.json.JSONObject

class zzfak(@JvmField val zzd: JSONObject)
