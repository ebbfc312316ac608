/*
 * Renders the profile setup form and forwards every edit to a ProfileSetupViewModel, whose state
 * flow drives what the screen shows. The username field, location picker and console picker each
 * take their values from that state and report changes through the model's methods. LocationPicker
 * keeps only its menu flags locally and always reports a whole LocationChoice, which can come from
 * the city list, from typed other-city fields or from device detection. CityStatsHint turns the
 * current choice into a location and fetches community stats for it, waiting first while a city
 * name is being typed.
 */
package app.galvaza.ui.setup

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.api.ApiProfile
import app.galvaza.api.CityOptions
import app.galvaza.auth.AuthManager
import app.galvaza.data.Session
import app.galvaza.model.Console
import app.galvaza.ui.bounce
import app.galvaza.ui.s
import app.galvaza.ui.SectionHeader
import app.galvaza.ui.PrimaryButton
import app.galvaza.ui.successColor
import app.galvaza.ui.failureColor
import app.galvaza.ui.softText
import app.galvaza.ui.accent
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Profile setup: username, location and consoles. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileSetupScreen(profile: ApiProfile?) {
    val uid by AuthManager.uid.collectAsStateWithLifecycle()
    // The key includes the signed-in uid, so a different user gets a fresh view model instead of
    // the previous user's state. The factory lambda runs only when no model exists for that key,
    // so a later change to profile does not reach an existing model.
    val model: ProfileSetupViewModel = viewModel(key = "setup-$uid") { ProfileSetupViewModel(profile) }
    val state by model.state.collectAsStateWithLifecycle()

    Scaffold(topBar = setupTopBar) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .bounce()
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 16.dp),
        ) {
            Text(
                s(R.string.setup_pick_username),
                color = softText,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Edits go straight to the model, and it decides whether the field is locked.
            OutlinedTextField(
                value = state.username,
                onValueChange = model::onUsername,
                enabled = !state.usernameLocked,
                label = { Text(s(R.string.setup_username)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            )
            // Any other check value, such as an unchecked or pending one, shows no hint.
            when (state.usernameCheck) {
                UsernameCheck.AVAILABLE ->
                    Hint(s(R.string.setup_username_available), successColor)
                UsernameCheck.TAKEN -> Hint(s(R.string.error_username_taken), failureColor)
                UsernameCheck.RESERVED -> Hint(s(R.string.error_username_not_available), failureColor)
                UsernameCheck.MALFORMED -> Hint(s(R.string.error_username_malformed), failureColor)
                else -> {}
            }

            SectionHeader(s(R.string.account_location))
            // The let block returns Unit whenever options exist, so the retry button appears only
            // while options are null. Pressing it asks the model to load them again.
            state.options?.let { options ->
                LocationPicker(options, state.location, model::onLocation)
            } ?: TextButton(onClick = model::loadOptions) {
                Text(s(R.string.common_try_again))
            }

            SectionHeader(s(R.string.account_my_consoles))
            ConsolePicker(state.consoles, model::toggleConsole)

            // errorRes holds a string resource id, not text.
            state.errorRes?.let { Hint(s(it), failureColor) }

            Spacer(Modifier.height(16.dp))
            // Whether saving is allowed and the busy spinner both come from model state; the
            // screen does no checks of its own.
            PrimaryButton(
                text = s(R.string.common_done),
                onClick = model::save,
                enabled = state.canSave,
                busy = state.saving,
            )
            // Shown until both a location and at least one console are set.
            if (!(state.hasLocation && state.consoles.isNotEmpty())) {
                Hint(s(R.string.setup_location_and_consoles_required), softText)
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LocationPicker(options: CityOptions, choice: LocationChoice, onChange: (LocationChoice) -> Unit) {
    // Country names follow the first locale of the current configuration.
    val locale = LocalConfiguration.current.locales[0]

    var cityMenu by remember { mutableStateOf(false) }
    var countryMenu by remember { mutableStateOf(false) }
    // This is only the starting value, because remember ignores later changes to choice. After
    // that, only detection, the toggle button and picking a listed city change it.
    var otherExpanded by remember { mutableStateOf(choice.otherCity.isNotBlank()) }

    // A detected location with a typed city opens the other-city fields.
    UseMyLocation(options) { detected ->
        if (detected.otherCity.isNotBlank()) otherExpanded = true
        onChange(detected)
    }

    // Country name in the UI locale, falling back to the code.
    fun countryName(code: String) =
        Locale("", code).getDisplayCountry(locale).ifEmpty { code }

    ExposedDropdownMenuBox(expanded = cityMenu, onExpandedChange = { cityMenu = it }) {
        // The field is read-only and shows "city, country" for the picked city, or nothing when no
        // city is picked.
        OutlinedTextField(
            value = choice.picked?.let { "${it.name}, ${countryName(it.countryCode)}" } ?: "",
            onValueChange = {},
            readOnly = true,
            label = { Text(s(R.string.setup_city)) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = cityMenu) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        )
        ExposedDropdownMenu(expanded = cityMenu, onDismissRequest = { cityMenu = false }) {
            // Cities are sorted by localized country name, then by city name, and the sort runs
            // again on every recomposition.
            options.cities.sortedWith(compareBy({ countryName(it.countryCode) }, { it.name }))
                .forEach { city ->
                    DropdownMenuItem(
                        text = { Text("${city.name}, ${countryName(city.countryCode)}") },
                        onClick = {
                            onChange(LocationChoice(city))
                            otherExpanded = false
                            cityMenu = false
                        },
                    )
                }
        }
    }

    // Toggles the fields for a city that isn't in the list.
    TextButton(onClick = { otherExpanded = !otherExpanded }) {
        Text(s(R.string.setup_other_city))
    }
    if (otherExpanded) {
        ExposedDropdownMenuBox(expanded = countryMenu, onExpandedChange = { countryMenu = it }) {
            OutlinedTextField(
                value = choice.otherCountry?.let { countryName(it) } ?: "",
                onValueChange = {},
                readOnly = true,
                label = { Text(s(R.string.setup_country)) },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = countryMenu) },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
            )
            ExposedDropdownMenu(expanded = countryMenu, onDismissRequest = { countryMenu = false }) {
                options.countries.sortedBy { countryName(it.code) }.forEach { c ->
                    DropdownMenuItem(
                        text = { Text(countryName(c.code)) },
                        onClick = {
                            onChange(choice.copy(otherCountry = c.code))
                            countryMenu = false
                        },
                    )
                }
            }
        }
        OutlinedTextField(
            value = choice.otherCity,
            onValueChange = { onChange(choice.copy(otherCity = it)) },
            label = { Text(s(R.string.setup_city_name)) },
            isError = choice.typedNameInvalid,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        )
        // The same hint slot switches both its message and its color on typedNameInvalid.
        Hint(
            s(
                if (choice.typedNameInvalid) R.string.setup_city_name_invalid
                else R.string.setup_city_name_hint,
            ),
            if (choice.typedNameInvalid) failureColor else softText,
        )
    }

    CityStatsHint(options, choice)
}

/** The hint under the location picker: community stats for the resolved city, or the
 *  invitation to be its first player. Nothing is shown while loading or when the request fails. */
@Composable
private fun CityStatsHint(options: CityOptions, choice: LocationChoice) {
    // toLocation may return null, and in that case no stats are fetched.
    val resolved = choice.toLocation(options)

    /** Null until resolved; the latest request wins. */
    var line by remember { mutableStateOf<CityStatsLine?>(null) }
    // The effect restarts, cancelling any request still running, only when the resolved country or
    // city changes. Recompositions that leave both unchanged do not fetch again.
    LaunchedEffect(resolved?.countryCode, resolved?.city) {
        // Clearing first keeps stats for the previous city from showing under the new one.
        line = null
        val loc = resolved ?: return@LaunchedEffect
        // Debounce while the city name is being typed.
        if (choice.otherCity.isNotBlank()) delay(TYPED_CITY_LOOKUP_DELAY_MS)
        line = try {
            CityStatsLine.of(loc.city, Session.api.cityStats(loc.countryCode, loc.city))
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }
    when (val l = line) {
        is CityStatsLine.Active -> Hint(s(R.string.setup_city_stats, l.city, l.users, l.exchanges), accent)
        is CityStatsLine.BeFirst -> Hint(s(R.string.setup_city_be_first, l.city), accent)
        null -> {}
    }
}

/** Onboarding console picker: FlowRow of selectable-console chips; "Others" expands beyond six. */
@Composable
fun ConsolePicker(selected: Set<String>, onToggle: (String) -> Unit) {
    // remember has no key, so this is computed once. Later selection changes do not collapse or
    // expand the list.
    var expanded by remember {
        mutableStateOf(
            // Start expanded if a console beyond the first six is already selected.
            selected.any { id -> Console.selectable.indexOfFirst { it.id == id } >= 6 },
        )
    }
    // Collapsed shows the first six selectable consoles; chips for selected consoles beyond them
    // stay hidden until expanded.
    val consoles = if (expanded) Console.selectable else Console.selectable.take(6)
    FlowRow {
        consoles.forEach { c ->
            FilterChip(
                selected = c.id in selected,
                onClick = { onToggle(c.id) },
                label = { Text(c.shortName) },
                modifier = Modifier.padding(end = 8.dp),
            )
        }
    }
    // There is no way back to the collapsed list once it has been expanded.
    if (!expanded) TextButton(onClick = { expanded = true }) { Text(s(R.string.setup_more_consoles)) }
}

@Composable
private fun Hint(text: String, color: Color) =
    Text(
        text,
        color = color,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(top = 4.dp),
    )

/** "Use my location" button: asks for coarse location permission if needed, then detects
 *  a location choice against the city options. */
@Composable
private fun UseMyLocation(options: CityOptions, onDetected: (LocationChoice) -> Unit) {
    // When detection is unavailable, no button or hint is shown.
    if (!LocationDetect.isAvailable()) return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var failed by remember { mutableStateOf(false) }

    fun detect() {
        // busy disables the button so a second tap cannot start a parallel detection; the old
        // failure hint is cleared.
        busy = true
        failed = false
        // The scope belongs to this composition, so leaving the screen cancels a running
        // detection.
        scope.launch {
            val resolved = LocationDetect.resolve(context, options)
            busy = false
            // A null result shows the failure hint instead of changing the choice.
            if (resolved != null) onDetected(resolved) else failed = true
        }
    }

    // If permission is denied, nothing happens and no failure hint is shown.
    val requestPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> if (granted) detect() }

    OutlinedButton(
        onClick = {
            if (LocationDetect.hasPermission(context)) detect()
            else requestPermission.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
        },
        enabled = !busy,
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
    ) {
        // While busy, the spinner replaces the location icon.
        if (busy) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
        } else {
            Icon(Icons.Filled.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp))
        }
        Spacer(Modifier.size(8.dp))
        Text(s(R.string.setup_use_my_location))
    }
    if (failed) Hint(s(R.string.setup_location_failed), failureColor)
}
