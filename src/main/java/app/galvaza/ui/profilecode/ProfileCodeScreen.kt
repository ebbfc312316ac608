/*
 * Draws two Compose screens around profile links. The code screen reads view-model state and the
 * session profile. Its segmented row switches between two tabs. One shows the user's own link as a
 * QR bitmap, with screen brightness raised and a share chooser. The other runs a back-camera scan
 * that passes decoded text from each frame's first plane back to the view model. Navigation runs
 * in effects keyed on the view model's outcome. The link screen builds a view model per slug and
 * shows loading, not-found or retryable error views while its outcome effect navigates.
 */
package app.galvaza.ui.profilecode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.galvaza.R
import app.galvaza.data.Session
import app.galvaza.ui.barColors
import app.galvaza.ui.s
import app.galvaza.ui.softText
import app.galvaza.ui.EmptyState
import app.galvaza.ui.Loading
import app.galvaza.ui.PrimaryButton
import java.util.concurrent.Executors

/**
 * Shows the user's own profile QR code or scans another one, switched with a segmented control.
 * Without a username the own-code tab points at Account.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileCodeScreen(
    onBack: () -> Unit,
    onUser: (userId: String, askFavourite: Boolean) -> Unit,
    onOwnLibrary: () -> Unit,
    onAccount: () -> Unit,
    vm: ProfileCodeViewModel = viewModel(),
) {
    // Outcome, scanTab and scanMessageRes come from this state; the profile is collected
    // separately so both tabs see the current session profile.
    val state = vm.state.collectAsStateWithLifecycle()
    val profile = Session.profile.collectAsStateWithLifecycle()
    // Keyed on the outcome, so it reruns only when the outcome changes; Profile and OwnLibrary
    // navigate, any other value returns early without reaching outcomeHandled.
    LaunchedEffect(state.value.outcome) {
        when (val outcome = state.value.outcome) {
            is ProfileLinkOutcome.Profile ->
                onUser(outcome.userId, outcome.askFavourite)

            ProfileLinkOutcome.OwnLibrary -> onOwnLibrary()
            else -> return@LaunchedEffect
        }
        // Reached only after one of the two navigation callbacks has run, acknowledging the
        // outcome to the view model.
        vm.outcomeHandled()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(s(R.string.profile_code_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, s(R.string.common_back)) }
                },
                colors = barColors(),
            )
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Index 0 is the own-code tab and index 1 the scan tab; the Boolean scanTab is
            // compared with index == 1 both for selection and when calling selectTab.
            val tabs = listOf(R.string.profile_code_my_code_tab, R.string.profile_code_scan_tab)
            SingleChoiceSegmentedButtonRow(Modifier.widthIn(max = 320.dp).fillMaxWidth()) {
                tabs.forEachIndexed { index, label ->
                    SegmentedButton(
                        selected = state.value.scanTab == (index == 1),
                        onClick = { vm.selectTab(index == 1) },
                        shape = SegmentedButtonDefaults.itemShape(index, tabs.size),
                    ) { Text(s(label)) }
                }
            }

            if (state.value.scanTab) {
                // Each decoded string is passed to scanned together with the profile value current
                // at that moment.
                ScanTab(state.value.scanMessageRes) { vm.scanned(it, profile.value) }
            } else {
                // MyCode.of maps the profile into the MyCode value that MyCodeTab branches on.
                MyCodeTab(MyCode.of(profile.value), onAccount)
            }
        }
    }
}

@Composable
private fun MyCodeTab(code: MyCode, onAccount: () -> Unit) {
    val context = LocalContext.current
    // NeedsUsername offers a jump to Account, Unavailable shows only a hint, and Code draws the QR
    // image with a share button.
    when (code) {
        is MyCode.NeedsUsername -> {
            Hint(s(R.string.profile_code_needs_username))
            PrimaryButton(s(R.string.profile_code_go_to_account), onClick = onAccount)
        }

        MyCode.Unavailable ->
            Hint(s(R.string.profile_code_unavailable))

        is MyCode.Code -> {
            // Keyed on the link, so the bitmap is re-encoded only when the link text changes, not
            // on every recomposition.
            val bitmap = remember(code.link) { qrBitmap(code.link) }
            // Called only in the Code branch, so brightness is raised just while a code is on
            // screen and restored when this branch leaves composition.
            BrightnessBoost()
            // The white background and 24 dp padding leave a light margin around the black
            // modules; aspectRatio(1f) keeps the square bitmap undistorted.
            Box(
                Modifier
                    .widthIn(max = 300.dp).fillMaxWidth().aspectRatio(1f)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color.White)
                    .padding(24.dp),
            ) {
                // FilterQuality.None scales with nearest-neighbour sampling, so each module stays
                // a sharp-edged block when the small bitmap is stretched to fill the box.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = s(R.string.profile_code_title),
                    Modifier.fillMaxSize(),
                    filterQuality = FilterQuality.None,
                )
            }
            Hint(s(R.string.profile_code_hint))
            // Remembered per code and context so the button keeps the same lambda across
            // recompositions; the chooser wraps a plain-text send of
            // ProfileLinks.shared(code.link), and its null title leaves the chooser's default.
            val share = remember(code, context) {
                {
                    context.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, ProfileLinks.shared(code.link)),
                            null,
                        ),
                    )
                }
            }
            PrimaryButton(s(R.string.profile_code_share), onClick = share)
        }
    }
}

@Composable
private fun Hint(text: String) = Text(
    text,
    Modifier.widthIn(max = 320.dp),
    color = softText,
    textAlign = TextAlign.Center,
    style = MaterialTheme.typography.bodyMedium,
)

/** A fixed black-on-white bitmap of the link's QR code. */
private fun qrBitmap(link: String): Bitmap {
    val matrix = QrCodes.encode(link)
    // Row-major fill: an index maps to column index % width and row index / width. For example,
    // with width 25, index 53 is column 3, row 2. Set modules become black and the rest white.
    val pixels = IntArray(matrix.width * matrix.height) { index ->
        if (matrix[index % matrix.width, index / matrix.width]) {
            android.graphics.Color.BLACK
        } else {
            android.graphics.Color.WHITE
        }
    }
    // One bitmap pixel per module; scaling up to screen size is left to the Image.
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}

/** Full screen brightness while shown; restored on dispose. */
@Composable
private fun BrightnessBoost() {
    val context = LocalContext.current
    // With no Activity in the context chain, nothing is changed and no effect is registered.
    val activity = context.findActivity() ?: return
    DisposableEffect(activity) {
        val window = activity.window
        // Saves the current value, which may be the no-override default, so dispose restores
        // exactly what was there.
        val previous = window.attributes.screenBrightness
        // Assigning the params back to window.attributes is what makes the window apply the new
        // brightness.
        window.attributes = window.attributes.apply {
            screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        }
        onDispose {
            window.attributes = window.attributes.apply { screenBrightness = previous }
        }
    }
}

/**
 * Unwraps ContextWrapper layers recursively until an Activity is found; any other context yields
 * null.
 */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

@Composable
private fun ScanTab(messageRes: Int?, onText: (String) -> Unit) {
    val context = LocalContext.current
    // Read once from the current grant; later changes come from the launcher result and the resume
    // re-check.
    var permitted by remember { mutableStateOf(context.cameraGranted()) }
    // Set only when a permission dialog result arrives, so the Settings fallback never shows
    // before the user has been asked.
    var asked by remember { mutableStateOf(false) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        permitted = it
        asked = true
    }
    // Asks on first showing when the camera isn't permitted; after a refusal only Settings is
    // offered.
    LaunchedEffect(Unit) {
        // Runs once each time this tab enters composition.
        if (!permitted) launcher.launch(Manifest.permission.CAMERA)
    }
    // Re-checks the permission on resume, e.g. after returning from Settings.
    LifecycleResumeEffect(Unit) {
        // Picks up a grant made in Settings; asked is left unchanged, so after a refusal the
        // Settings button stays until permission is granted.
        permitted = context.cameraGranted()
        // Nothing is undone on pause.
        onPauseOrDispose {}
    }
    when {
        permitted -> {
            // Remembered inside the permitted branch, so it resets if permission is lost and later
            // regained.
            var previewFailed by remember { mutableStateOf(false) }
            if (previewFailed) {
                Hint(s(R.string.profile_code_camera_failed))
            } else {
                Box(
                    Modifier
                        .widthIn(max = 320.dp)
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(20.dp))
                        .background(Color.Black),
                ) { CameraPreview(onText) { previewFailed = true } }
                // A message resource from the view model replaces the default aiming hint.
                Hint(s(messageRes ?: R.string.profile_code_point_camera))
            }
        }
        // Permission refused after a dialog result: only a hint and a button to the app's details
        // page in Settings remain.
        asked -> {
            Hint(s(R.string.profile_code_camera_off))
            TextButton(
                onClick = {
                    context.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null),
                        ),
                    )
                },
            ) { Text(s(R.string.update_open_settings)) }
        }

        else -> Box(Modifier.size(1.dp))
    }
}

/**
 * Any result other than PERMISSION_GRANTED, including denied, gives false.
 */
private fun Context.cameraGranted(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED

@Composable
private fun CameraPreview(onText: (String) -> Unit, onFailure: () -> Unit) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Created once and handed to AndroidView, so the camera's surface provider stays tied to a
    // single view.
    val view = remember { PreviewView(context).apply { scaleType = PreviewView.ScaleType.FILL_CENTER } }
    // The analyzer calls decoded rather than onText, so a new callback from recomposition is used
    // without rebinding the camera.
    val decoded by rememberUpdatedState(onText)
    // Keyed on the lifecycle owner: a new owner disposes this setup and binds the camera again.
    DisposableEffect(owner) {
        // Frames are analysed on this single background thread, keeping decoding off the main
        // thread.
        val executor = Executors.newSingleThreadExecutor()
        val main = ContextCompat.getMainExecutor(context)
        val providerFuture = ProcessCameraProvider.getInstance(context)
        var provider: ProcessCameraProvider? = null
        // Set on dispose and read on the main thread before binding and before delivering text, so
        // a late provider or decode result is dropped once the preview is gone.
        var disposed = false
        providerFuture.addListener(
            {
                // The listener runs on the main executor; if disposal came first, nothing is
                // bound.
                if (disposed) return@addListener
                try {
                    val provided = providerFuture.get()
                    provider = provided
                    val preview = Preview.Builder().build()
                    preview.setSurfaceProvider(view.surfaceProvider)
                    // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so
                    // decoding always works on the newest frame rather than a backlog.
                    val analysis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(
                            ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST,
                        ).build()
                    // image.use closes each frame after decoding; an unclosed frame stops the
                    // analysis from delivering further frames.
                    analysis.setAnalyzer(executor) { image ->
                        image.use {
                            // The first (Y) plane is decoded together with its row stride.
                            val plane = image.planes[0]
                            val buffer = plane.buffer
                            // Copies the plane's remaining bytes; rowStride is passed along
                            // because each row may be padded past image.width.
                            val bytes = ByteArray(buffer.remaining())
                            buffer.get(bytes)
                            QrCodes.decode(bytes, plane.rowStride, image.width, image.height)
                                ?.let { text ->
                                    main.execute {
                                        // Delivered on the main thread; text from a frame finished
                                        // after dispose is discarded.
                                        if (!disposed) decoded(text)
                                    }
                                }
                        }
                    }
                    // Clears any use cases already bound to the process-wide provider before
                    // binding the preview and analysis to owner.
                    provided.unbindAll()
                    provided.bindToLifecycle(
                        owner,
                        CameraSelector.DEFAULT_BACK_CAMERA,
                        preview,
                        analysis,
                    )
                } catch (e: Exception) {
                    // Any exception while getting the provider or binding switches ScanTab to the
                    // camera-failed hint.
                    onFailure()
                }
            },
            main,
        )
        onDispose {
            disposed = true
            // provider is still null if dispose comes before the listener ran; otherwise unbinding
            // stops the preview and analysis.
            provider?.unbindAll()
            // Lets a running frame task finish but accepts no new ones.
            executor.shutdown()
        }
    }
    // The factory returns the remembered view, so the same PreviewView is used throughout.
    AndroidView(factory = { view }, modifier = Modifier.fillMaxSize())
}

/**
 * Resolves a profile link slug and navigates to the profile or the own library.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileLinkScreen(
    slug: String,
    onBack: () -> Unit,
    onUser: (String) -> Unit,
    onOwnLibrary: () -> Unit,
) {
    // The key includes the slug, so each slug gets its own view model, built by this lambda with
    // that slug.
    val model: ProfileLinkViewModel = viewModel(key = "profileLink/$slug") {
        ProfileLinkViewModel(slug)
    }
    val state = model.state.collectAsStateWithLifecycle()
    // Unlike the code screen, no acknowledgement follows navigation; the outcome stays as it is.
    LaunchedEffect(state.value.outcome) {
        when (val outcome = state.value.outcome) {
            is ProfileLinkOutcome.Profile -> onUser(outcome.userId)
            ProfileLinkOutcome.OwnLibrary -> onOwnLibrary()
            else -> Unit
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, s(R.string.common_back)) }
                },
                colors = barColors(),
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Checked in order: loading, then NotFound, then an error with retry; any other state,
            // including a navigating outcome, keeps the spinner.
            when {
                state.value.loading -> Loading()

                state.value.outcome == ProfileLinkOutcome.NotFound ->
                    EmptyState(s(R.string.user_not_found))

                // errorRes is known to be non-null from this same condition, so the !! below
                // holds.
                state.value.errorRes != null -> EmptyState(
                    s(state.value.errorRes!!),
                    actionLabel = s(R.string.common_try_again),
                ) { model.load() }

                else -> Loading()
            }
        }
    }
}
