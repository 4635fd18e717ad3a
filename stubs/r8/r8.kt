// r8.c_2 is play-services-basement's AbstractSafeParcelable (what a SafeParcelable creator builds).
package r8

typealias c_2 = com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
