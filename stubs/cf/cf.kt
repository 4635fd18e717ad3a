// cf.h_2 is kotlin's ArrayDeque.
package cf

typealias h_2<E> = kotlin.collections.ArrayDeque<E>
