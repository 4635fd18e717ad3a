package ranges

/**
 * The chars from [first] to [last] by [step]. [last] is the last char the steps reach, e.g. 'a'
 * to 'f' by 2 ends at 'e'. Empty when the step points away from the end.
 */
open class CharProgression(start: Char, endInclusive: Char, val step: Int = 1) : Iterable<Char> {
    val first: Char = start
    val last: Char

    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE.")
        val from = start.code
        val to = endInclusive.code
        last = when {
            step > 0 && from < to -> (to - Math.floorMod(to - from, step)).toChar()
            step < 0 && from > to -> (to + Math.floorMod(from - to, -step)).toChar()
            else -> endInclusive
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<Char> = ProgressionIterator(first, last, step) as Iterator<Char>
}
