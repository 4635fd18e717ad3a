// Stands in for the class whose Class object tags a future's completer while it is being attached.
package z3

class a_2
