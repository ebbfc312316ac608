/*
 * Draws the sign-in and sign-up screens in Compose, driven by AuthViewModel state. Both screens
 * read vm.state with lifecycle-aware collection and send field edits and button presses back to
 * the view model by method reference, so email, password, busy, error and terms state belong to
 * the view model. Only password visibility and the reset dialog flag are held locally with
 * remember. Sign-in also watches Session.suspended to show a suspension dialog, and sign-up checks
 * AuthManager once on entry to flag that the terms must be accepted. The private field and error
 * helpers keep both screens' inputs identical.
 */
package app.galvaza.ui.auth

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.auth.AuthManager
import app.galvaza.data.Session
import app.galvaza.ui.bounce
import app.galvaza.ui.barColors
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.failureColor
import app.galvaza.ui.PrimaryButton
import app.galvaza.ui.Links
import app.galvaza.R

/**
 * The login screen. Sign-up is a separate screen.
 */
@Composable
fun SignInScreen(
    onSignUp: () -> Unit,
    vm: AuthViewModel = viewModel(),
) {
    // Recomposes whenever the view model publishes new state; collection pauses while the
    // lifecycle is below STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    // While this stays true, the suspension dialog at the end of this function stays on screen.
    val suspended by Session.suspended.collectAsStateWithLifecycle()
    // The Activity is handed to signInWithGoogle below; the non-null assertion means this screen
    // must be hosted in an Activity or it throws on first composition.
    val activity = LocalActivity.current!!
    // Held with remember rather than rememberSaveable, so the password goes back to hidden after a
    // configuration change.
    var passwordVisible by remember { mutableStateOf(false) }
    var showReset by remember { mutableStateOf(false) }

    // imePadding comes after verticalScroll, so the keyboard inset is added to the scrollable
    // content and the fields can scroll clear of the keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .bounce()
            .verticalScroll(rememberScrollState())
            .imePadding()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(48.dp))
        // Decorative, so it has no content description; the product name text right below carries
        // the meaning.
        Image(
            painter = painterResource(R.mipmap.ic_launcher),
            contentDescription = null,
            modifier = Modifier.size(72.dp).clip(RoundedCornerShape(18.dp)),
        )
        Spacer(Modifier.height(12.dp))
        Text(
            s(R.string.app_name_product),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(24.dp))

        // The field shows state.email, so typed text appears only after onEmail updates the view
        // model state.
        EmailField(state.email, vm::onEmail)
        PasswordField(
            state.password,
            vm::onPassword,
            passwordVisible,
            onToggle = { passwordVisible = !passwordVisible },
        )
        // errorRes is a string resource id; when it is null no error line is drawn.
        state.errorRes?.let { ErrorText(it) }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Only opens the confirmation dialog; the reset request itself is sent from that
            // dialog's confirm button.
            TextButton(onClick = { showReset = true }) {
                Text(s(R.string.login_forgot_password))
            }
        }
        // busy goes to PrimaryButton, and the Google button below is disabled on the same flag, so
        // no second sign-in can start while one is running.
        PrimaryButton(s(R.string.login_sign_in), vm::signIn, busy = state.busy)

        Text(s(R.string.login_or), color = softText,
            modifier = Modifier.padding(vertical = 8.dp))

        // Passes the Activity captured above into the view model's Google sign-in call.
        OutlinedButton(
            onClick = { vm.signInWithGoogle(activity) },
            enabled = !state.busy,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(12.dp),
        ) { Text(s(R.string.login_continue_with_google)) }

        Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(s(R.string.login_new_here), style = MaterialTheme.typography.bodyMedium)
            TextButton(onClick = onSignUp) { Text(s(R.string.login_create_account)) }
        }

        Text(
            s(R.string.login_apple_unavailable),
            color = softText,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 12.dp),
            textAlign = TextAlign.Center,
        )
        Text(
            s(R.string.legal_language_note),
            color = softText,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(vertical = 12.dp),
            textAlign = TextAlign.Center,
        )
    }

    // Confirming hides the dialog first and then asks the view model to send the reset; dismissing
    // or cancelling only hides it.
    if (showReset) {
        AlertDialog(
            onDismissRequest = { showReset = false },
            confirmButton = {
                TextButton(onClick = {
                    showReset = false
                    vm.sendPasswordReset()
                }) { Text(s(R.string.login_send_reset)) }
            },
            dismissButton = {
                TextButton(onClick = { showReset = false }) { Text(s(R.string.common_cancel)) }
            },
            title = { Text(s(R.string.login_reset_title)) },
            text = { Text(s(R.string.login_reset_message)) },
        )
    }
    // The notice formats the address into its message and stays up as long as resetSentTo is
    // non-null. Both OK and dismiss call resetNoticeShown.
    state.resetSentTo?.let {
        AlertDialog(
            onDismissRequest = vm::resetNoticeShown,
            confirmButton = {
                TextButton(onClick = vm::resetNoticeShown) { Text(s(R.string.common_ok)) }
            },
            text = { Text(s(R.string.login_reset_sent, it)) },
        )
    }
    // The dialog has no buttons; only a back press or outside tap calls Session::suspensionShown,
    // and it shows for as long as suspended is true.
    if (suspended) {
        AlertDialog(
            onDismissRequest = Session::suspensionShown,
            confirmButton = {},
            title = { Text(s(R.string.login_account_suspended)) },
            text = { Text(s(R.string.error_account_suspended)) },
        )
    }
}

/**
 * The opt-in is required because TopAppBar is an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignUpScreen(
    onBack: () -> Unit,
    vm: AuthViewModel = viewModel(),
) {
    // Shows the terms notice once when a new account still has to accept them.
    LaunchedEffect(Unit) {
        // Reads the flag's current value once each time this screen enters composition rather than
        // collecting it, so a change while the screen is open is not picked up here.
        if (AuthManager.newAccountNeedsTerms.value) {
            vm.termsRequired()
            AuthManager.termsNoticeShown()
        }
    }
    val state by vm.state.collectAsStateWithLifecycle()
    // The same Activity precondition as sign-in applies; the Activity goes to signUpWithGoogle.
    val activity = LocalActivity.current!!
    val uriHandler = LocalUriHandler.current

    var showPassword by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Has no content description, so screen readers get no label for the back
                        // button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = barColors(),
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .bounce()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            EmailField(state.email, vm::onEmail)
            PasswordField(state.password, vm::onPassword, showPassword,
                onToggle = { showPassword = !showPassword })

            Row(
                Modifier.padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The checkbox mirrors termsAccepted from the view model. Ticking it only reports
                // the change through onTermsAccepted.
                Checkbox(
                    checked = state.termsAccepted,
                    onCheckedChange = vm::onTermsAccepted,
                )
                // Only the checkbox toggles acceptance; this label is plain text and does not
                // respond to taps.
                Text(s(R.string.signup_i_accept), style = MaterialTheme.typography.bodyMedium)
            }
            // The full Terms, one tap away.
            TextButton(
                onClick = { uriHandler.openUri(Links.terms()) },
            ) {
                // Opens in whatever handler LocalUriHandler resolves for the link, outside this
                // screen.
                Text(s(R.string.legal_terms))
            }
            Text(
                s(R.string.legal_language_note),
                color = softText,
                style = MaterialTheme.typography.bodySmall,
            )
            // Errors from the view model show here, above the sign-up button.
            state.errorRes?.let { ErrorText(it) }

            Spacer(Modifier.height(16.dp))
            // The button stays enabled when the terms box is unticked, and a tap calls signUp
            // either way.
            PrimaryButton(s(R.string.signup_sign_up), vm::signUp, busy = state.busy)
            Text(s(R.string.login_or), color = softText,
                modifier = Modifier.align(Alignment.CenterHorizontally).padding(vertical = 8.dp))
            OutlinedButton(
                onClick = { vm.signUpWithGoogle(activity) },
                enabled = !state.busy,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(12.dp),
            ) { Text(s(R.string.login_continue_with_google)) }
        }
    }
}

@Composable
private fun EmailField(value: String, onChange: (String) -> Unit) {
    // A stateless field: it shows value and reports each edit through onChange, and the email
    // keyboard is only a hint to the IME.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(s(R.string.login_email)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    )
}

@Composable
private fun PasswordField(
    value: String,
    onChange: (String) -> Unit,
    visible: Boolean,
    onToggle: () -> Unit,
) {
    // visible switches between no transformation and masked dots; the stored value is the same in
    // both cases.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(s(R.string.login_password)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        visualTransformation =
            if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            // A text label that toggles whether the password is shown.
            TextButton(onClick = onToggle) {
                // The label names the action, not the current state: Hide while the password is
                // shown and Show while it is masked.
                Text(s(if (visible) R.string.login_hide_password else R.string.login_show_password))
            }
        },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    )
}

@Composable
private fun ErrorText(res: Int) {
    // res is resolved through s, so callers pass a string resource id, not text.
    Text(
        s(res),
        color = failureColor,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
    )
}
