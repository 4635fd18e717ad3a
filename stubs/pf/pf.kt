// pf.p_2 and pf.l_2 are kotlin's Function2 and Function1.
package pf

typealias p_2 = Function2<Any?, Any?, Any?>

typealias l_2 = Function1<Any?, Any?>
