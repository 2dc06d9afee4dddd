/*
 * Draws the main screen of a connection toggle: a status heading, a large round button and a card
 * for the chosen server location. HomeScreen only hands its arguments down. The conn value decides
 * the label, colour, icon and animation in each child, and the two callbacks are the only way taps
 * leave this code. These composables keep no state of their own apart from animations, so the
 * caller must pass a new conn or server to change what is shown.
 */
package com.calsazo.app.ui.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Power
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.calsazo.app.data.api.ServerDto
import com.calsazo.app.ui.ConnState
import com.calsazo.app.ui.countryFlag
import com.calsazo.app.ui.theme.connectedGreen

@Composable
fun HomeScreen(
    server: ServerDto?,
    conn: ConnState,
    onToggle: () -> Unit,
    onChangeLocation: () -> Unit
) {
    // SpaceBetween with three children pins the header to the top and the card to the bottom, and
    // leaves the button between them, all inside 24 dp of padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        StatusHeader(conn)
        ConnectButton(conn, onToggle)
        LocationCard(server, onChangeLocation)
    }
}

@Composable
private fun StatusHeader(conn: ConnState) {
    // The when is used as a value and has no else branch, so it must name every ConnState value to
    // compile; adding a state means adding a label and colour here.
    val (label, color) = when (conn) {
        ConnState.CONNECTED -> "Bağlı" to connectedGreen
        ConnState.CONNECTING -> "Bağlanıyor…" to MaterialTheme.colorScheme.primary
        ConnState.ERROR -> "Hata" to MaterialTheme.colorScheme.error
        ConnState.DISCONNECTED -> "Bağlı değil" to MaterialTheme.colorScheme.onSurfaceVariant
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Spacer(Modifier.height(24.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The content description is null because the label text beside the icon already says
            // the state.
            Icon(Icons.Filled.Lock, null, Modifier.size(18.dp), tint = color)
            Spacer(Modifier.width(8.dp))
            Text(label, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = color)
        }
    }
}

@Composable
private fun ConnectButton(conn: ConnState, onClick: () -> Unit) {
    // These two flags choose both the pulse strength and the content shown inside the button.
    val active = conn == ConnState.CONNECTED
    val connecting = conn == ConnState.CONNECTING

    val infinite = rememberInfiniteTransition(label = "pulse")
    // The transition always runs, and its target sets the effect. CONNECTING pulses from 1 to 1.06
    // over 700 ms each way, and CONNECTED breathes from 1 to 1.03 over 1600 ms. DISCONNECTED and
    // ERROR animate from 1 to 1, so nothing visibly moves.
    val scale by infinite.animateFloat(
        initialValue = 1f,
        targetValue = if (connecting) 1.06f else if (active) 1.03f else 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(if (connecting) 700 else 1600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ), label = "scale"
    )

    // CONNECTING and DISCONNECTED share the primary colour, so the button colour changes only when
    // moving into or out of CONNECTED or ERROR.
    val baseColor = when (conn) {
        ConnState.CONNECTED -> connectedGreen
        ConnState.ERROR -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.primary
    }
    // Fades to each new baseColor over 400 ms instead of switching at once.
    val ringColor by animateColorAsState(baseColor, animationSpec = tween(400), label = "ring")

    // The 220 dp ring and the 168 dp button share one centre. The ring is drawn first so it sits
    // behind the button; it uses the same colour at 12% alpha and always takes the pulse scale.
    Box(contentAlignment = Alignment.Center) {
        // Outer glow ring
        Surface(
            modifier = Modifier
                .size(220.dp)
                .scale(scale),
            shape = CircleShape,
            color = ringColor.copy(alpha = 0.12f)
        ) {}
        // Main button
        Surface(
            modifier = Modifier
                .size(168.dp)
                .scale(if (connecting || active) scale else 1f)
                .clickable(onClick = onClick),
            shape = CircleShape,
            color = ringColor
        ) {
            // While connecting, the spinner replaces the icon and label. Taps still reach onClick,
            // because clickable is set the same way in every state.
            Box(contentAlignment = Alignment.Center) {
                if (connecting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Icon and label both depend only on active, so ERROR shows the same bolt
                        // and label as DISCONNECTED, just in the error colour.
                        Icon(
                            if (active) Icons.Filled.Power else Icons.Filled.Bolt,
                            null,
                            modifier = Modifier.size(48.dp),
                            tint = MaterialTheme.colorScheme.onPrimary
                        )
                        Spacer(Modifier.height(6.dp))
                        Text(
                            if (active) "Kes" else "Bağlan",
                            color = MaterialTheme.colorScheme.onPrimary,
                            style = MaterialTheme.typography.labelLarge
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun LocationCard(server: ServerDto?, onClick: () -> Unit) {
    // The whole card is the tap target for onChangeLocation.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With no server, a globe emoji and a placeholder title are shown; otherwise the
            // leading symbol comes from countryFlag for server.country.
            Text(if (server != null) countryFlag(server.country) else "🌐",
                style = MaterialTheme.typography.headlineLarge)
            Spacer(Modifier.width(16.dp))
            Column {
                // A server with country X and city Y reads "X • Y"; a null server falls through
                // the elvis operator to the placeholder.
                Text(
                    text = server?.let { "${it.country} • ${it.city}" } ?: "Lokasyon seç",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // This hint line never changes and shows whether or not a server is chosen.
                Text(
                    "Değiştirmek için dokun",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
