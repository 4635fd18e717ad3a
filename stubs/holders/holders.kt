// Stand-in for a library's value holder.
package holders

class ValueHolder(@JvmField var value: Any?)
