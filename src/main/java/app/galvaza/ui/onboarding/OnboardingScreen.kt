/*
 * Builds a five-page onboarding flow from the onboardingPages list and shows it in a swipeable
 * pager with indicator dots and a Continue button. On each tap, the button asks onboardingNextPage
 * whether a later page exists. If one does, it animates the pager there; on the last page it calls
 * onFinish instead. Each page is drawn by Page, which uses the welcome and final flags to choose
 * its header: the launcher image, a row of recap tiles, or the page's own Tile.
 */
package app.galvaza.ui.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.galvaza.R
import app.galvaza.api.GameStatus
import app.galvaza.ui.color
import app.galvaza.ui.s
import app.galvaza.ui.softText

import kotlinx.coroutines.launch

/**
 * List order is display order, and the indicator dots and the pager both follow it. The welcome
 * and final flags change only the header and extra title in Page. The two pages with a null icon
 * are drawn normally only because of those flags; through the plain Tile branch they would have no
 * picture.
 */
val onboardingPages: List<OnboardingPage> = listOf(
    OnboardingPage(
        R.string.onboarding_welcome_to,
        R.string.onboarding_welcome_text,
        null,
        GameStatus.SHARED.color,
        welcome = true,
    ),
    OnboardingPage(
        R.string.onboarding_library_title,
        R.string.onboarding_library_text,
        R.drawable.ic_library_books,
        GameStatus.OWNED.color,
    ),
    OnboardingPage(
        R.string.onboarding_nearby_title,
        R.string.onboarding_nearby_text,
        R.drawable.ic_group,
        GameStatus.SHARED.color,
    ),
    OnboardingPage(
        R.string.onboarding_exchange_title,
        R.string.onboarding_exchange_text,
        R.drawable.ic_swap,
        GameStatus.WISHLISTED.color,
    ),
    OnboardingPage(
        R.string.onboarding_ready_title,
        R.string.onboarding_ready_text,
        null,
        Color(0xFFFF9500),
        final = true,
    ),
)

// Pages with an icon, shown together as tiles on the final page.
private val recapPages: List<OnboardingPage> = onboardingPages.filter { it.icon != null }

/** Returns the page after [index], or null when [index] is the last of [count] pages. */
fun onboardingNextPage(index: Int, count: Int): Int? = (index + 1).takeIf { it < count }

/**
 * The onboarding screen, which walks step by step through the app's features and their use.
 * It is a pager that can be swiped sideways plus a Continue button; tapping the button on the last
 * page calls [onFinish]. The pages are defined in the [onboardingPages] list.
 */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // The page count is read from the list through the lambda, so the pager always has exactly as
    // many pages as onboardingPages has entries, here five.
    val pagerState = rememberPagerState(pageCount = { onboardingPages.size })
    // animateScrollToPage is a suspending call, so the click handler needs this composition-bound
    // scope to launch it.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives the pager the height left after the dots and the button. The page
        // lambda indexes onboardingPages directly, so the pager's page count must not exceed its size.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
            Page(onboardingPages[page])
        }

        // Page indicator dots.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 26.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Each page gets one 8dp dot. Only the dot whose index equals currentPage is fully
            // black; the rest are black at 18% alpha.
            onboardingPages.indices.forEach { i ->
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(
                            if (i == pagerState.currentPage) Color.Black
                            else Color.Black.copy(alpha = 0.18f),
                        ),
                )
            }
        }

        // isLast is recomputed on every recomposition driven by currentPage. It only swaps the
        // button label, while onContinue decides the action on its own.
        val isLast = pagerState.currentPage == onboardingPages.lastIndex
        // The lambda reads pagerState.currentPage when it is tapped, not when it is created, so it
        // stays correct across page changes. It is rebuilt only when pagerState, onFinish or scope
        // change.
        val onContinue = remember(pagerState, onFinish, scope) {
            {
                val next = onboardingNextPage(pagerState.currentPage, onboardingPages.size)
                if (next == null) {
                    onFinish()
                } else {
                    scope.launch { pagerState.animateScrollToPage(next) }
                }
                // Without this trailing Unit, the lambda's last expression is the if, whose launch
                // branch yields a Job. The inferred type would then not fit onClick's () -> Unit.
                Unit
            }
        }

        // The button's widthIn(max = 480.dp) comes before fillMaxWidth. On narrow screens it spans
        // the padded width; on wide ones it stops at 480dp, and this Box centres it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, bottom = 40.dp),
            contentAlignment = Alignment.Center,
        ) {
            Button(
                onClick = onContinue,
                    modifier = Modifier
                        .widthIn(max = 480.dp)
                        .fillMaxWidth()
                        .height(56.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Black,
                    contentColor = Color.White,
                ),
            ) {
                Text(
                    text = s(if (isLast) R.string.onboarding_lets_go else R.string.onboarding_continue),
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Draws one page as a centred column: a header picked by flags, then the title, then an optional
 * product name on the welcome page, then the body text.
 */
@Composable
private fun Page(page: OnboardingPage) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // welcome is tested before final, so a page with both flags set would show the launcher
        // image.
        when {
            page.welcome -> Image(
                painter = painterResource(R.mipmap.ic_launcher),
                contentDescription = null,
                modifier = Modifier
                    .size(96.dp)
                    .clip(RoundedCornerShape(22.dp)),
            )
            // recapPages holds the three icon pages, giving three 64dp tiles with 12dp gaps, 3 ×
            // 64 + 2 × 12 = 216dp wide.
            page.final -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                recapPages.forEach { Tile(it, size = 64) }
            }
            else -> Tile(page, size = 96)
        }

        Spacer(Modifier.height(32.dp))

        Text(
            text = s(page.title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        // Only the welcome page adds this second heading, drawn in the page's own color (the
        // SHARED status color here).
        if (page.welcome) {
            Text(
                text = s(R.string.app_name_product),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.ExtraBold,
                color = page.color,
                textAlign = TextAlign.Center,
            )
        }

        Spacer(Modifier.height(12.dp))

        Text(
            text = s(page.text),
            style = MaterialTheme.typography.bodyLarge,
            color = softText,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Draws a rounded square tinted with the page color at 15% alpha, with the icon centred inside.
 * The corner radius and icon size come from size: 96 gives 24dp corners and a 48dp icon, and 64
 * gives 16dp and 32dp.
 */
@Composable
private fun Tile(page: OnboardingPage, size: Int) {
    // A page without an icon returns before drawing anything, so it takes no space in the layout.
    val iconRes = page.icon ?: return
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(RoundedCornerShape((size / 4).dp))
            .background(page.color.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size((size / 2).dp),
            tint = page.color,
        )
    }
}
