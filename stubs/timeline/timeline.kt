// Stand-in for a media player's period info and period listener.
package timeline

class PeriodInfo

fun interface PeriodListener {
    fun onPeriod(period: PeriodInfo)
}
