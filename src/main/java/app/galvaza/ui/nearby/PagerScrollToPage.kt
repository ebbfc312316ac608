package app.galvaza.ui.nearby

import androidx.compose.foundation.pager.PagerState

// Animates the pager to the given page.
suspend fun scrollToPage(pager: PagerState, page: Int) = pager.animateScrollToPage(page)
