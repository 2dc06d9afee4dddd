/*
 * Draws the sign-in form: two text fields keep the email and password as local state, and both
 * buttons hand those two values unchanged to the caller, one to log in and one to register.
 * Nothing here checks or trims the input; the caller decides what a request is and when loading
 * ends.
 */
package com.calsazo.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

import com.calsazo.app.R

@Composable
fun LoginScreen(
    loading: Boolean,
    onLogin: (email: String, password: String) -> Unit,
    onRegister: (email: String, password: String) -> Unit
) {
    // rememberSaveable keeps what was typed through activity recreation such as rotation, the
    // password included.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        OutlinedTextField(email, { email = it }, label = { Text(stringResource(R.string.email)) }, singleLine = true)
        // PasswordVisualTransformation only masks what is drawn; the callbacks still get the plain
        // password.
        OutlinedTextField(
            password,
            { password = it },
            label = { Text(stringResource(R.string.password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        // The buttons stay off while a request runs, so one tap sends one request.
        if (loading) CircularProgressIndicator()
        // Both calls read email and password at tap time, so they send whatever the fields hold
        // then, blank or not.
        Button({ onLogin(email, password) }, enabled = !loading) { Text(stringResource(R.string.login)) }
        TextButton({ onRegister(email, password) }, enabled = !loading) { Text(stringResource(R.string.register)) }
    }
}
