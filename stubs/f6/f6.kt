// Stands in for a type a buffer's data may hold; the buffer only asks whether it holds one.
package f6

interface b_2
