// Stand-in name: l5.i_2 is the Flutter message channel, the same class as channels.BasicChannel.
package l5

typealias i_2 = channels.BasicChannel
