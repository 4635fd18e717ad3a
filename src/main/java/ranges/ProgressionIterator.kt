/*
 * Steps through a char or an int progression by keeping the next code as an Int and adding step
 * after each value it hands out; kind records which constructor ran, so next() can return a Char
 * or defer to nextInt(). Both constructors set hasMore only when first lies on the step's side of
 * last, and otherwise park next at last. Returning last clears hasMore, so the call after it
 * throws NoSuchElementException.
 */
package ranges

import java.util.NoSuchElementException

/**
 * Iterates a char progression ([kind] 0) or an int progression ([kind] 1).
 */
class ProgressionIterator : Iterator<Any> {
    val kind: Int
    val step: Int
    val last: Int
    var hasMore: Boolean
    var next: Int

    constructor(first: Char, last: Char, step: Int) {
        kind = 0
        this.step = step
        this.last = last.code
        // For first 'a', last 'c' and step 1, hasMore is true and next starts at 97; with step -1
        // the same pair gives hasMore false.
        hasMore = if (step > 0) first <= last else first >= last
        next = if (hasMore) first.code else this.last
    }

    override fun hasNext(): Boolean {
        return hasMore
    }

    override fun next(): Any {
        if (kind == 0) {
            val value = next
            if (value == last) {
                if (!hasMore) throw NoSuchElementException()
                hasMore = false
            } else {
                next = step + value
            }
            return value.toChar()
        }
        return nextInt()
    }

    fun nextInt(): Int {
        val value = next
        if (value == last) {
            if (!hasMore) throw NoSuchElementException()
            hasMore = false
            return value
        }
        next = step + value
        return value
    }

    constructor(first: Int, last: Int, step: Int) {
        kind = 1
        this.step = step
        this.last = last
        hasMore = if (step > 0) first <= last else first >= last
        next = if (hasMore) first else last
    }
}
