// Stands in for kotlin's two-argument function type.
package functions

typealias TwoArgFunction<P1, P2, R> = (P1, P2) -> R
