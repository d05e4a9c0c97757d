package ru.welbezo.app.ui
