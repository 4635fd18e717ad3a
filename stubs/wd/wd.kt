// Stands in for a data store's corruption handler, here only handed on to the data-store delegate.
package wd

interface f_2
