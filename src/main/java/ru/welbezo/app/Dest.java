/*
 * Fixed set of eleven destination values, with no fields or behaviour.
 */
package ru.welbezo.app;

enum Dest { Home, Game, Settings, Profile, Plans, Terms, Security, Support, Language, ExcludeApps, Traffic }
