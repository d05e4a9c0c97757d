package ru.welbezo.app.vpn

/* Показания счетчиков трафика туннеля и вычисленные по ним скорости. */
data class TrafficMetrics(
    val rxBytes: Long = 0,
    val txBytes: Long = 0,
    val rxBytesPerSecond: Long = 0,
    val txBytesPerSecond: Long = 0,
    /* Наибольшая мгновенная скорость с последнего сброса. */
    val peakRxBytesPerSecond: Long = 0,
    /* Наибольшая сглаженная скорость с последнего сброса. */
    val lastStableRxBytesPerSecond: Long = 0,
    /* Шкала графика: от 1 Мбит/с, удваивается по мере роста пика. */
    val scaleBytesPerSecond: Long = 1_000_000 / 8,
    /* Момент замера в наносекундах. */
    val sampledAtNs: Long = 0,
    /* Скорость посчитана по двум последовательным показаниям. */
    val readingAvailable: Boolean = false,
)
