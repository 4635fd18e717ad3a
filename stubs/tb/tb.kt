// tb.a_2 is kotlin's Function1, here the producer of a data store's migrations from a Context.
package tb

typealias a_2 = Function1<android.content.Context, List<Any?>>
