// Stands in for kotlinx.coroutines' CoroutineScope (the scope a two-argument suspend block gets).
package scope

typealias Scope = kotlinx.coroutines.CoroutineScope
