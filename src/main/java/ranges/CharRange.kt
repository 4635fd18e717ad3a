/*
 * A char range whose equality and hash treat every empty range (first greater than last) alike:
 * all are equal to each other and hash to -1.
 */
package ranges

class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive) {

    companion object {
        init {
            // empty range
            CharRange('\u0001', '\u0000')
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is CharRange &&
            (first > last && other.first > other.last || first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        return if (first > last) -1 else (31 * first.code + last.code)
    }

    override fun toString(): String = "$first..$last"
}
