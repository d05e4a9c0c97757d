package ru.welbezo.app;

/**
 * Top-level app states, one shown at a time.
 */
enum Gate { Loading, Onboarding, Consent, Login, Main }
