package ru.welbezo.app

/** Бэкенд: достигнут лимит устройств, добавить ещё нельзя. */
class DeviceLimitExceededException(
    val resolveToken: String,
    val devices: List<OccupyingDevice>,
) : Exception("device_limit_exceeded")
