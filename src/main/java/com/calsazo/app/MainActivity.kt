/*
 * Hosts the whole UI in one Compose tree: the view model's state flow picks which of the three
 * screens is drawn, and each user action goes back as a call on that view model. Turning the VPN
 * on asks VpnService.prepare first. A non-null intent opens the system consent screen, and only an
 * OK answer calls connect. A null result means the app is already allowed, so connect runs at
 * once. Error text in the state is drawn as a dialog over the current screen.
 */
package com.calsazo.app

import android.net.VpnService
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import com.calsazo.app.ui.CalsaZoViewModel
import com.calsazo.app.ui.ConnState
import com.calsazo.app.ui.Screen
import com.calsazo.app.ui.home.HomeScreen
import com.calsazo.app.ui.login.LoginScreen
import com.calsazo.app.ui.servers.ServersScreen

/** The app's start: shows the screen that CalsaZoViewModel's state names. */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // viewModel keeps one CalsaZoViewModel for the activity across recreation, so the
            // factory lambda runs only when none exists yet.
            val vm = viewModel { CalsaZoViewModel(application) }
            val state by vm.state.collectAsState()
            // Android lets an app bring a VPN up only once the user has agreed; the answer connects.
            val consent = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == RESULT_OK) vm.connect()
            }
            MaterialTheme {
                Surface {
                    when (state.screen) {
                        Screen.LOGIN -> LoginScreen(state.loading, vm::login, vm::register)
                        Screen.SERVERS -> ServersScreen(state.servers, state.loading, vm::selectServer, vm::logout)
                        Screen.HOME -> HomeScreen(
                            state.selected,
                            state.conn,
                            onToggle = {
                                if (state.conn == ConnState.CONNECTED) vm.disconnect()
                                else VpnService.prepare(this)?.let(consent::launch) ?: vm.connect()
                            },
                            onChangeLocation = vm::openServers
                        )
                    }
                    // Both dismissing and the button call clearError, and the dialog stays until
                    // that empties state.error.
                    state.error?.let { error ->
                        AlertDialog(
                            onDismissRequest = vm::clearError,
                            confirmButton = { TextButton(vm::clearError) { Text("Tamam") } },
                            text = { Text(error) }
                        )
                    }
                }
            }
        }
    }
}
