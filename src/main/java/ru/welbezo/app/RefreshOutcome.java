package ru.welbezo.app;

/** Outcome of a refresh attempt. */
enum RefreshOutcome { Success, Invalid, Unavailable }
