// Stand-in for a transport library's priority levels.
package priority

enum class Level { DEFAULT, HIGHEST }
