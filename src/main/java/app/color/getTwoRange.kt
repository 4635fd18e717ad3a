package app.color

import tw.brivovel.oceanlin.newsbroadcast.R

// Colour of a speed label: grey when there is no speed to show (closed below 0, fault above
// 149), red under 40 km/h, amber under 80 km/h, green from 80 km/h.
fun getTwoRange(speed: Int): Int = when {
    speed < 0 || speed > 149 -> R.color.speed_closed
    speed < 40 -> R.color.speed_slow
    speed < 80 -> R.color.speed_medium
    else -> R.color.speed_fast
}
