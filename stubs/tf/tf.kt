// tf.e_2 and tf.d_2 are kotlin's IntRange and IntProgression.
package tf

typealias e_2 = IntRange

typealias d_2 = IntProgression
