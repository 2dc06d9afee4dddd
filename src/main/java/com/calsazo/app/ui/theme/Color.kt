package com.calsazo.app.ui.theme

import androidx.compose.ui.graphics.Color

/** The connected state's colour; white text stays readable on it. */
val connectedGreen = Color(0xFF2E7D32)
