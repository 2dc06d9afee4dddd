/*
 * Shows the server locations under a header with a logout button, each row a flag, country code
 * and city. Tapping a row hands that ServerDto to onSelect; the screen keeps no state of its own
 * and redraws only from the list and loading flag it is given.
 */
package com.calsazo.app.ui.servers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.calsazo.app.R
import com.calsazo.app.data.api.ServerDto
import com.calsazo.app.ui.countryFlag

@Composable
fun ServersScreen(
    servers: List<ServerDto>,
    loading: Boolean,
    onSelect: (ServerDto) -> Unit,
    onLogout: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title the width left beside the logout button, so a long title
            // wraps instead of pushing the button out of the row.
            Text(
                stringResource(R.string.choose_location),
                Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            TextButton(onLogout) { Text(stringResource(R.string.logout)) }
        }
        // The bar sits above the list instead of replacing it, so rows already shown stay tappable
        // while loading is true.
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        LazyColumn {
            items(servers) { server ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(server) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // countryFlag turns a two-letter code such as NL into its flag and shows a
                    // globe for any other value.
                    Text(countryFlag(server.country), style = MaterialTheme.typography.headlineSmall)
                    Spacer(Modifier.width(16.dp))
                    Text("${server.country} • ${server.city}", style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
}
