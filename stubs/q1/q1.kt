// Stand-in for a player listener value (obfuscated q1.MapListener) handed to an EventSink.
package q1

interface MapListener
