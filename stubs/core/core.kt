// Stands in for kotlin's Unit as SuspendTask reaches it: the value a block is first started with.
package core

enum class Done { INSTANCE }
