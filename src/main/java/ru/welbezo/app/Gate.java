/*
 * Five constants whose declaration order fixes each one's ordinal.
 */
package ru.welbezo.app;

public enum Gate { Loading, Onboarding, Consent, Login, Main }
