/*
 * Checks char ranges and progressions stepping up and down, the empty range's iterator, equality
 * and hash, where the int progression iterator ends, and that a zero step is rejected.
 */
package ranges

import org.junit.Assert.*
import org.junit.Test

class RangesTest {
    @Test fun charProgressionsIterate() {
        assertEquals(listOf("abc", "ace", "fdb"), listOf(CharRange('a', 'c'), CharProgression('a', 'f', 2),
            CharProgression('f', 'a', -2)).map { it.joinToString("") })
    }

    @Test fun emptyAndLastSteps() {
        val empty = CharRange('c', 'a')
        assertFalse(empty.iterator().hasNext())
        assertThrows(NoSuchElementException::class.java) { empty.iterator().next() }
        // Two empty ranges with different bounds are equal, and an empty range hashes to -1.
        assertEquals(CharRange('z', 'y') to -1, empty to empty.hashCode())
        assertNotEquals(CharRange('a', 'b'), CharRange('a', 'c'))
        val ints = ProgressionIterator(1, 3, 2)
        assertEquals(listOf(1, 3), listOf(ints.next(), ints.nextInt())); assertFalse(ints.hasNext())
        assertThrows(NoSuchElementException::class.java) { ints.nextInt() }
        assertFalse(ProgressionIterator(3, 1, 1).hasNext())
        assertThrows(IllegalArgumentException::class.java) { CharProgression('a', 'b', 0) }
    }
}
